/*
 * Mutable holder for one list row's texts, flags, progress counters and images, made Parcelable so
 * it can travel in a Parcel. writeToParcel writes seventeen fields in a fixed order, and the
 * Parcel constructor reads them back in that same order. The four drawable fields are never
 * written, so a rebuilt copy has them null.
 */
package app.model

import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import app.bible.ui.LetterDrawable

class VideoItemInfo() : Parcelable{
    var title:String? = null
    var name:String?= null
    var nota:String?= null
    var imgname: LetterDrawable?= null
    var age:Byte = 0
    var namecod:String? = null
    var visimage:Int = 0
    var imgdownload: Drawable? = null
    var imgperson: Drawable? = null
    var imgprogress = 0
    var visprogress = 0
    var tag:String? = null
    var lang:String? = null
    var visprogressroda = 0
    var imgsubscription: Drawable? = null
    var checkboxClick: Boolean? = null
    var checkboxTAG: String? = null
    var totalplano = 0
    var lastitem = 0
    var titulobtn:String? = null
    var linkbtn:String? = null

    /**
     * Android locates the creator through the static field named CREATOR, which this named
     * companion supplies.
     */
    companion object CREATOR : Parcelable.Creator<VideoItemInfo> {
        override fun createFromParcel(parcel: Parcel): VideoItemInfo {
            return VideoItemInfo(parcel)
        }

        /**
         * Every slot starts null for the framework to fill.
         */
        override fun newArray(size: Int): Array<VideoItemInfo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Zero, since no written field is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * This order is the wire format. Any field added, removed or moved must change the Parcel
     * constructor the same way, or later reads take the wrong data.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(name)
        parcel.writeString(nota)
        parcel.writeByte(age)
        parcel.writeString(namecod)
        parcel.writeInt(visimage)
        parcel.writeInt(imgprogress)
        parcel.writeInt(visprogress)
        parcel.writeInt(visprogressroda)
        parcel.writeString(tag)
        parcel.writeString(lang)
        // writeValue tags the type, so null stays distinct from false.
        parcel.writeValue(checkboxClick)
        parcel.writeString(checkboxTAG)
        parcel.writeInt(totalplano)
        parcel.writeInt(lastitem)
        parcel.writeString(titulobtn)
        parcel.writeString(linkbtn)
    }

    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        name = parcel.readString()
        nota = parcel.readString()
        age = parcel.readByte()
        namecod = parcel.readString()
        visimage = parcel.readInt()
        imgprogress = parcel.readInt()
        visprogress = parcel.readInt()
        visprogressroda = parcel.readInt()
        tag = parcel.readString()
        lang = parcel.readString()
        // The safe cast leaves checkboxClick null when null was written.
        checkboxClick = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        checkboxTAG = parcel.readString()
        totalplano = parcel.readInt()
        lastitem = parcel.readInt()
        titulobtn = parcel.readString()
        linkbtn = parcel.readString()
    }
}
