package info.zenromex.theotown.theotownmod.maploader;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The gzip stream used for the city body. Deflater level -1 is Deflater.DEFAULT_COMPRESSION.
 */
final class GzipCityWriter extends GZIPOutputStream {

    final CityKeeper keeper;
    final int compressionLevel;

    GzipCityWriter(CityKeeper keeper, OutputStream os) throws IOException {
        super(os);
        this.keeper = keeper;
        compressionLevel = -1;
        this.def.setLevel(compressionLevel);
    }

}
