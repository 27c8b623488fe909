/*
 * Holds the fields of a request to create an offline activity, all nullable and null until set.
 * The nested BannerJson, Contact and ContactDetail classes carry the banner and the contact list,
 * and Contact holds the ContactDetail entries.
 */
package cn.bririvel.bean

import java.util.ArrayList

class CreateOfflineActivityRequestB {

    var activityDescription: String? = null
    var address: String? = null
    var autoJoin: Boolean? = null
    var bannerJson: BannerJson? = null
    var category: String? = null
    var contactSwitchStatus: String? = null
    var contacts: Contact? = null
    var createMode: String? = null
    /**
     * gmtEnd, gmtSignUp, gmtStart and picture are private and reached only through the explicit
     * get and set functions below. Because the properties are private, Kotlin generates no JVM
     * accessors for them, so those functions do not clash with generated ones.
     */
    private var gmtEnd: String? = null
    private var gmtSignUp: String? = null
    private var gmtStart: String? = null
    var joinMode: String? = null
    var memberCnt: String? = null
    private var picture: String? = null
    var status: String? = null
    var title: String? = null
    var venue: String? = null

    fun setGmtStart(time: String?) {
        gmtStart = time
    }

    fun setGmtEnd(time: String?) {
        gmtEnd = time
    }

    fun getGmtStart(): String? = gmtStart

    fun getGmtEnd(): String? = gmtEnd

    fun setGmtSignUp(time: String?) {
        gmtSignUp = time
    }

    fun getGmtSignUp(): String? = gmtSignUp

    fun setPicture(imageUrl: String?) {
        picture = imageUrl
    }

    fun getPicture(): String? = picture

    class BannerJson {
        var data: String? = null
        var type: String? = null
    }

    class Contact {
        var contactDetails: ArrayList<ContactDetail>? = null
        var contactsNickName: String? = null
    }

    class ContactDetail {
        var contactType: String? = null
        var target: String? = null
    }
}
