/*
 * Holds a user's gender, age and optional location, all set only through the constructor because
 * the class exposes getters alone. Gender and age default to 0.
 */
package ads.bridge

import android.location.Location

/**
 * User gender, age and location.
 */
class UserInfo(
    private var gender: Int = 0,
    private var age: Int = 0,
    private var location: Location? = null
) {
    fun getGender(): Int {
        return gender
    }

    fun getAge(): Int {
        return age
    }

    fun getLocation(): Location? {
        return location
    }

    companion object
}
