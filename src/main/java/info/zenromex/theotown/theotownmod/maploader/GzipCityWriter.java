package info.zenromex.theotown.theotownmod.maploader;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

/**
 * The gzip stream used for the city body, at the deflater's default level.
 */
final class GzipCityWriter extends GZIPOutputStream {

    final CityKeeper keeper;
    final int compressionLevel;

    GzipCityWriter(CityKeeper keeper, OutputStream os) throws IOException {
        super(os);
        this.keeper = keeper;
        compressionLevel = Deflater.DEFAULT_COMPRESSION;
        this.def.setLevel(compressionLevel);
    }

}
