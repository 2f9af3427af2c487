/*
 * Shared SDK settings: a mutable default image-processing mode, plus fixed ANSI 378-2004 template
 * and ANSI 381-2004 image formats.
 */
package cloud.soltatix.biometrics

import com.digitalpersona.uareu.Fid
import com.digitalpersona.uareu.Fmd
import com.digitalpersona.uareu.Reader

class Globals {
    companion object {
        var DefaultImageProcessing: Reader.ImageProcessing = Reader.ImageProcessing.IMG_PROC_DEFAULT
        val FmdFormat = Fmd.Format.ANSI_378_2004
        val FidFormat = Fid.Format.ANSI_381_2004
    }
}
