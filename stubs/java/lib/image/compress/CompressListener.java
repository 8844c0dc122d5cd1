// Stand-in for the image compressor's CompressListener: the start and the outcome of one compression.
package lib.image.compress;

import java.io.File;

public interface CompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
