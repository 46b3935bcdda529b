// Stand-in for myTarget's (com.my.target) targeting parameters; the ad network SDK is not served;
// its ads are not targeted, so the values go nowhere.
package com.my.target.common;

public class CustomParams {
    public void setAge(int age) {
    }

    public void setGender(int gender) {
    }
}
