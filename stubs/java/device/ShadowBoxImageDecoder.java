package device;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for the device's image decoder where Robolectric's (legacy graphics) has no entry: SDK 35 opens a
 * file or content Uri (ImageView.setImageURI) through nCreate(fd, length, preferAnimation, source), which
 * Robolectric shadows only for bytes in memory. This reads the file and hands its bytes on.
 */
@Implements(ImageDecoder.class)
public class ShadowBoxImageDecoder extends ShadowImageDecoder {
    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src)
            throws IOException {
        byte[] data = new FileInputStream(fd).readAllBytes();
        return ImageDecoder_nCreateByteArray(data, 0, data.length, src);
    }
}
