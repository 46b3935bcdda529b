// Stand-in for myTarget's (com.my.target) targeting parameters; the ad network SDK is not served.
package com.my.target.common;

public class CustomParams {
    private int age;
    private int gender = -1;

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
