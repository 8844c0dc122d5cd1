// Stand-in for OmRecorder (obfuscated e.f_2): makes a recorder that writes 16-bit PCM WAV.
package e;

import java.io.File;

public class f_2 {

    /** A WAV recorder of the transport's source into the file (not started yet). */
    public static k b(h_2.b_2 transport, File file) {
        return new k(transport, file);
    }
}
