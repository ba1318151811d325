/*
 * Stand-in for the platform's image decoding from a file, which Robolectric's legacy graphics lacks
 * on SDK 35: ImageDecoder's native nCreate(FileDescriptor, long, boolean, Source) has no shadow, so
 * decoding a file (e.g. MediaStore.Images.Media.insertImage(resolver, path, ...)) gets a null
 * decoder and throws. This reads the file as a stream, which the legacy shadow decodes.
 */
package com.telnovo.ares;

import android.graphics.ImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class ShadowFileImageDecoder extends ShadowImageDecoder {
    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
            ImageDecoder.Source src) {
        return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[8192], src);
    }
}
