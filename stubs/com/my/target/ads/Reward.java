// Stand-in for myTarget's reward (com.my.target.ads.Reward); the ad network SDK is not served.
package com.my.target.ads;

public class Reward {
}
