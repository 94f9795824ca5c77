/*
 * Reads and writes a city save file: a two-byte big-endian header length, a JSON header parsed
 * into LightCityInfo, the minimap and optional preview as big-endian ints (raw, or as the first
 * bytes of the gzip stream), then a gzip body holding one JSON object, text or binary as the
 * header says. The constructor fixes an ordered list of component loaders. save has each loader
 * write its raw entries and then one named tag. load runs every loadRaw in list order, matches
 * tags by name, skips unknown ones and calls loadNoSource for loaders whose tag never appeared.
 * loadLightInfo reads only the header, plus minimap and preview pixels on request. Saves go to a
 * .tmp file that replaces the city file once the old one is moved aside, and the static
 * SAVING_LIST with its monitor lets other threads wait until no save is running.
 */
package info.zenromex.theotown.theotownmod.maploader;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;

import info.zenromex.theotown.theotownmod.Analytics;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.MinimapRenderer;
import info.zenromex.theotown.theotownmod.map.components.Budget;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.People;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.resources.VersionManager;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Translator;
import info.zenromex.theotown.theotownmod.stapel2d.util.Setter;
import info.zenromex.theotown.theotownmod.stapel2d.util.SimpleValue;
import info.zenromex.theotown.theotownmod.stapel2d.util.Value;
import info.zenromex.theotown.theotownmod.util.Files;
import info.zenromex.theotown.theotownmod.util.StopWatch;
import info.zenromex.theotown.theotownmod.util.json.BinaryJsonReader;
import info.zenromex.theotown.theotownmod.util.json.BinaryJsonWriter;
import info.zenromex.theotown.theotownmod.util.json.DefaultJsonReader;
import info.zenromex.theotown.theotownmod.util.json.DefaultJsonWriter;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

public final class CityKeeper {

    /**
     * Keepers whose save is in progress. Its monitor guards the list and is notified when a save
     * ends, which waitForSaving and isSaving rely on; removal goes through equals, so it matches
     * by file.
     */
    public static final List<CityKeeper> SAVING_LIST = new ArrayList<>();

    /**
     * file is the city save. backupFile, when set by storeBackupFile, is a free .storeN name that
     * the old file is renamed to on the next save, and restoreBackupFile moves it back.
     */
    public File file, backupFile;
    /**
     * Header of the save: loadLightInfo fills it from disk and buildCityInfo rebuilds it from the
     * city before each save. Its flags compressedMinimap, binary, hasMinimap and hasPreview decide
     * the layout used for both reading and writing.
     */
    public LightCityInfo info;
    /**
     * Runs from 0 to 1. load uses the first half for reading tags and the second half for city
     * preparation; save reaches 1 after the last tag.
     */
    public Value<Float> progress = new SimpleValue<>(0f);
    private City city;
    /**
     * Kept only for saveBitmap, which writes it beside the save as a PNG; its pixels also go into
     * info.
     */
    private Bitmap preview;
    /**
     * The order of this list is the order of raw entries and tags in the body and the order in
     * which loadRaw runs.
     */
    private List<ComponentLoader> loaders;
    /**
     * Optional callback handed the freshly read city just before prepare runs in load; it is
     * skipped when loading left city null.
     */
    public Setter<City> beforeCityPreparationCall;


    /**
     * The loader order is part of the file format: save writes raw entries and tags in this order
     * and load runs loadRaw in the same order. Reordering or inserting loaders therefore changes
     * which loader meets which raw entries in existing files.
     */
    public CityKeeper(File file, Translator translator) {
        this.file = file;
        loaders = new ArrayList<>();
        addLoader(new CityLoader(translator));
        addLoader(new GroundLoader());
        addLoader(new SoundLoader());
        addLoader(new TreeLoader());
        addLoader(new RoadLoader());
        addLoader(new BusStopLoader());
        addLoader(new RailLoader());
        addLoader(new BuildingLoader());
        addLoader(new DateLoader());
        addLoader(new PeopleLoader());
        addLoader(new DemandLoader());
        addLoader(new ManagementLoader());
        addLoader(new TrafficLoader());
        addLoader(new InfluenceLoader());
        addLoader(new BudgetLoader());
        addLoader(new ZoneSizeLoader());
        addLoader(new PowerLoader());
        addLoader(new WaterLoader());
        addLoader(new NotificatorLoader());
        addLoader(new RequirementLoader());
        addLoader(new CatastropheLoader());
        addLoader(new ToolLoader());
        addLoader(new BuildMaskLoader());
        addLoader(new WeatherLoader());
        addLoader(new TransportationLoader());
        addLoader(new StatisticsLoader());
        addLoader(new SignLoader());
    }

    /**
     * Adds a loader to the list
     */
    private synchronized void addLoader(ComponentLoader loader) {
        loaders.add(loader);
    }

    /**
     * Builds the header from the current city and the running app's version code. It then carries
     * over the preview pixels and the save counter from the previous info, since neither comes
     * from the city. City must be set.
     */
    private void buildCityInfo() {
        // Backup old info
        LightCityInfo oldInfo = info;

        // Create new info
        info = new LightCityInfo(city, VersionManager.getInstance().info.versionCode);

        // Create minimap
        if (info.hasMinimap) {
            // The renderer draws the whole city into an int array, which becomes the minimap
            // written after the header.
            MinimapRenderer mR = new MinimapRenderer(city);
            mR.useDefaultTool = true;
            mR.render();
            info.minimapData = mR.data;
        }

        // Recover preview
        if (oldInfo != null && oldInfo.hasPreview) {
            info.setPreviewData(oldInfo.previewData, oldInfo.previewWidth, oldInfo.previewHeight);
        }

        // Recover save counter
        if (oldInfo != null) {
            info.saveCounter = oldInfo.saveCounter;
        }


    }

    /**
     * Needs minimapData to hold width times height entries. RGB_565 drops the alpha byte and keeps
     * 5, 6 and 5 bits of red, green and blue.
     */
    private static Bitmap getMinimapBitmap(LightCityInfo info) {
        int width = info.width;
        int height = info.height;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        int[] data = info.minimapData;
        int[] converted = new int[data.length];

        for (int i = 0; i < data.length; i++) {
            int color = data[i];
            // Swaps the red and blue bytes and keeps alpha and green, so 0xFF112233 becomes
            // 0xFF332211.
            converted[i] = (color & 0xFF00FF00) | ((color >> 16) & 0XFF) | ((color & 0XFF) << 16);
        }

        // The offset at the last row and a negative stride flip the rows: with width 4 and height
        // 3, bitmap rows 0, 1 and 2 read from data offsets 8, 4 and 0.
        bitmap.setPixels(converted, (height - 1) * width, -width, 0, 0, width, height);
        return bitmap;
    }

    public static boolean isCityNameValid(String name) {
        // The trimmed length must be at least 3 and the raw length at most 30. "  ab  " fails
        // because only 2 characters remain after trimming, and 31 characters fail even if most are
        // spaces. A null name throws.
        return name.trim().length() >= 3 && name.length() <= 30;
    }

    public static boolean isSaving() {
        // Reads the list under its monitor, the same lock save uses to add and remove itself.
        synchronized (SAVING_LIST) {
            return !SAVING_LIST.isEmpty();
        }
    }

    /**
     * Writes the preview, when one was set, to the save path plus .png and the minimap to the save
     * path plus mm.png, so city.dat gives city.dat.png and city.datmm.png. A failure on one file
     * is printed and the loop still writes the rest.
     */
    private void saveBitmap() {
        // Save bitmap
        List<File> files = new ArrayList<>();
        List<Bitmap> bitmaps = new ArrayList<>();

        if (preview != null) {
            files.add(new File(file + ".png"));
            bitmaps.add(preview);
        }
        files.add(new File(file + "mm.png"));
        bitmaps.add(getMinimapBitmap(info));

        for (int i = 0; i < files.size(); i++) {
            FileOutputStream fileOut = null;

            try {
                fileOut = new FileOutputStream(files.get(i));
                bitmaps.get(i).compress(Bitmap.CompressFormat.PNG, 100, fileOut);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileOut != null) {
                    try {
                        fileOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Multiplying in long keeps sizes such as 50000 by 50000, which is 2500000000, from wrapping
     * as int arithmetic would.
     */
    private static long pixelCount(int width, int height) throws IOException {
        if (width < 0 || height < 0) {
            throw new IOException("Invalid image size " + width + "x" + height);
        }
        return (long) width * height;
    }

    /**
     * Reads count ints, growing the array as data actually arrives.
     */
    private static int[] readInts(DataInputStream input, long count) throws IOException {
        // An array cannot hold more than Integer.MAX_VALUE entries.
        if (count < 0 || count > Integer.MAX_VALUE) {
            throw new IOException("Invalid pixel count " + count);
        }
        // Starts with at most 4096 ints and doubles, capped at count. A huge count in a short file
        // fails with EOFException from readInt before much memory is taken. For count 10000 the
        // array grows 4096, 8192, 10000 and ends exactly count long.
        int[] data = new int[(int) Math.min(count, 4096L)];
        for (int i = 0; i < count; i++) {
            if (i == data.length) {
                data = Arrays.copyOf(data, (int) Math.min(count, 2L * data.length));
            }
            data[i] = input.readInt();
        }
        return data;
    }

    private static void skipHeader(InputStream stream) throws IOException {
        // Two bytes big-endian, the same encoding save writes: bytes 1 and 44 give 300. Reads past
        // the end return -1, so an empty file yields a negative size and nothing is skipped.
        int headerSize = (stream.read() << 8) | stream.read();

        // Skip header
        int toBeSkipped = headerSize;
        // skip may move fewer bytes than asked, so the loop repeats; it also stops once available
        // reports 0.
        while (toBeSkipped > 0 && stream.available() > 0) {
            toBeSkipped -= stream.skip(toBeSkipped);
        }
    }

    /**
     * Blocks until no city is being saved anymore.
     */
    public static void waitForSaving() {
        // save notifies this monitor in its finally block, and the size is checked again after
        // each wake-up. An interrupt ends the wait early and sets the thread's interrupt flag
        // again for the caller.
        synchronized (SAVING_LIST) {
            try {
                while (SAVING_LIST.size() > 0) {
                    SAVING_LIST.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Checks for equal city file
     */
    @Override
    public final boolean equals(Object o) {
        // Two keepers for the same path are equal, which is also how SAVING_LIST.remove finds an
        // entry.
        return o instanceof CityKeeper && ((CityKeeper) o).file.equals(file);
    }

    /**
     * Synchronized on the keeper, so it blocks while load or save holds the keeper's monitor.
     */
    public final synchronized City getCity() {
        return city;
    }

    public final boolean hasBackupFile() {
        return backupFile != null;
    }

    /**
     * Reads the header together with the minimap and preview pixels first, then reopens the file
     * and passes over them to decode the body. A loader that throws sets city to null, and the
     * later loaders are then handed null. The keeper's monitor is held throughout.
     */
    public final synchronized void load() {
        // Load header if not already
        loadLightInfo(true, true);
        progress.set(0f);

        if (file == null)
            throw new IllegalStateException();

        // Read main data
        // 0. Open file for reading
        StopWatch.start("load city");
        InputStream stream = null;
        city = null;
        try {
            // 1. Create stream
            stream = new BufferedInputStream(new FileInputStream(file));
            // loadLightInfo above already parsed the header, so here it is only passed over.
            skipHeader(stream);

            // 2. Skip minimap and preview
            if (!info.compressedMinimap && info != null) {
                if (info.hasMinimap) {
                    int toBeSkipped = 4 * info.width * info.height;
                    while (toBeSkipped > 0 && stream.available() > 0) {
                        toBeSkipped -= stream.skip(toBeSkipped);
                    }
                }

                if (info.hasPreview) {
                    DataInputStream dataInput = new DataInputStream(stream);
                    int toBeSkipped = 4 * dataInput.readInt() * dataInput.readInt();
                    while (toBeSkipped > 0 && stream.available() > 0) {
                        toBeSkipped -= dataInput.skipBytes(toBeSkipped);
                    }
                }
            }

            // 3. Decompress the remaining stream
            stream = new GZIPInputStream(stream);

            // With compressedMinimap the minimap and preview are the first decompressed bytes,
            // laid out as in the raw case.
            if (info.compressedMinimap && info != null) {
                // Minimap
                if (info.hasMinimap) {
                    int toBeSkipped = 4 * info.width * info.height;
                    while (toBeSkipped > 0 && stream.available() > 0) {
                        toBeSkipped -= stream.skip(toBeSkipped);
                    }
                }

                // Preview
                if (info.hasPreview) {
                    DataInputStream dataInput = new DataInputStream(stream);
                    int toBeSkipped = 4 * dataInput.readInt() * dataInput.readInt();
                    while (toBeSkipped > 0 && stream.available() > 0) {
                        toBeSkipped -= dataInput.skipBytes(toBeSkipped);
                    }
                }
            }


            // 4. Attach json reader
            JsonReader reader;
            // info.binary picks text JSON or the binary encoding, matching the writer that save
            // chose from the same flag.
            if (!info.binary) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
                reader = new DefaultJsonReader(bufferedReader);
            } else {
                DataInputStream dataInput = new DataInputStream(new BufferedInputStream(stream));
                reader = new BinaryJsonReader(dataInput);
            }
            reader.beginObject();

            // Raw entries come first in the object and are read in loader order, and each loader
            // is given info before it reads.
            for (ComponentLoader loader : loaders) {
                loader.setInfo(info);

                try {
                    city = loader.loadRaw(reader, city);
                } catch (Exception e) {
                    Log.e("CityKeeper", "Exception in " + loader.toString());
                    Analytics.instance.logException(e);
                    e.printStackTrace();
                    city = null;
                }
            }

            // Load tags
            List<ComponentLoader> notSkippedLoaders = new ArrayList<>(loaders);
            int step = 0;
            while (reader.hasNext()) {
                String name = reader.nextName();
                ComponentLoader loader = null;

                // Search for loader and remove it from the not skipped loaders
                for (Iterator<ComponentLoader> it = notSkippedLoaders.iterator(); it.hasNext(); ) {
                    ComponentLoader next = it.next();

                    if (next.getTag().equals(name)) {
                        loader = next;
                        it.remove();
                        break;
                    }
                }

                // Load node
                if (loader != null) {
                    city = loader.loadTag(reader, city);

                    StopWatch.step("load city", "Load component " + loader.getClass().getSimpleName());
                } else {
                    // An unmatched tag is skipped whole, so the reader stays positioned on the
                    // next name.
                    reader.skipValue();
                }

                // Update progress
                step++;
                // Tag reading fills the first half of progress. With the 27 loaders above, 9 tags
                // give 9 / 27 / 2 = 0.167.
                progress.set(step / (float) loaders.size() / 2f);
            }

            // Load empty nodes
            for (ComponentLoader loader : notSkippedLoaders) {
                try {
                    city = loader.loadNoSource(city);
                    StopWatch.step("load city", "Load (n/a) component " + loader.getClass().getSimpleName());
                } catch (Exception e) {
                    Log.e("CityKeeper", "Exception in " + loader.toString());
                    Analytics.instance.logException(e);
                    e.printStackTrace();
                    city = null;
                }
            }

            reader.close();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CityKeeper", e.toString());
            Analytics.instance.logException(e);
            city = null;
        } finally {
            Files.closeQuietly(stream);
        }
        StopWatch.step("load city", "Read file");

        // Only a city that survived loading is prepared. Preparation reports 0 to 1, which maps
        // onto the second half of progress, so a ratio of 0.4 shows as 0.7.
        if (city != null) {
            if (beforeCityPreparationCall != null)
                beforeCityPreparationCall.set(city);

            city.prepare(new Setter<Float>() {
                @Override
                public void set(Float ratio) {
                    progress.set(ratio * 0.5f + 0.5f);
                }
            });

            Analytics analytics = Analytics.instance;
            if (analytics.fb != null) {
                analytics.fb.logEvent("load_city", Analytics.packCityBundle(city));
            }
            if (analytics.tracker != null) {
                analytics.tracker.send(new HitBuilders.EventBuilder().setCategory("City").setAction("Load")
                        .setLabel("Size: " + city.width + ", Mode: " + city.mode.name()
                                + ", Money: " + ((Budget) city.components[CityComponent.TYPE_BUDGET]).getEstate()
                                + ", People: " + ((People) city.components[9]).getPeople()).build());
            }
        }
        StopWatch.step("load city", "Prepare city");
        StopWatch.stop("load city");
    }

    /**
     * Reads the header only: the minimap and preview pixels are skipped, and the preview keeps
     * just its size.
     */
    public final synchronized void loadLightInfo() {
        loadLightInfo(false, false);
    }

    /**
     * Replaces info from the file's header; the flags choose whether the minimap and preview
     * pixels are read into info or skipped. A header size of 0 leaves info null. An IOException is
     * only logged and leaves info as far as it had been set.
     */
    public final synchronized void loadLightInfo(boolean hasTriedMinimap, boolean hasTriedPreview) {
        if (file == null)
            throw new IllegalStateException();

        InputStream stream = null;
        try {
            // Create file input stream
            stream = new FileInputStream(file);

            // Read the header size from first two bytes
            int headerSize = (stream.read() << 8) | stream.read();

            if (headerSize > 0) {
                byte[] headerData = new byte[headerSize];
                stream.read(headerData);
                InputStream headerStream = new ByteArrayInputStream(headerData);

                BufferedReader bReader = new BufferedReader(new InputStreamReader(headerStream));
                JsonReader jsonReader = new DefaultJsonReader(bReader);

                jsonReader.beginObject();
                info = new LightCityInfo(jsonReader);
                jsonReader.endObject();
                jsonReader.close();

                // Create gzip input stream if minimap and preview compressed
                InputStream dataStream = info.compressedMinimap ? new GZIPInputStream(stream) : stream;

                DataInputStream input = new DataInputStream(new BufferedInputStream(dataStream));

                // Read minimap
                if (hasTriedMinimap && info.hasMinimap) {
                    // pixelCount and readInts reject negative or oversized dimensions with an
                    // IOException before allocating.
                    int[] data = readInts(input, pixelCount(info.width, info.height));

                    // Swap red and blue channels for old versions
                    if (info.version <= 160) {
                        for (int i = 0; i < data.length; i++) {
                            int color = data[i];
                            data[i] = (color & 0xFF00FF00) | ((color >> 16) & 0XFF) | ((color & 0XFF) << 16);
                        }
                    }

                    info.minimapData = data;
                } else if (info.hasMinimap) {
                    // Skipping leaves the stream at the preview size that follows.
                    int toBeSkipped = 4 * info.width * info.height;
                    while (toBeSkipped > 0 && input.available() > 0) {
                        toBeSkipped -= input.skipBytes(toBeSkipped);
                    }
                }

                // Read preview
                if (hasTriedPreview && info.hasPreview) {
                    // The preview carries its own size as two ints, width then height, ahead of
                    // its pixels. Negative sizes leave the preview data unset.
                    int sizeX = input.readInt();
                    int sizeY = input.readInt();
                    if (sizeX >= 0 && sizeY >= 0) {
                        int[] data = readInts(input, pixelCount(sizeX, sizeY));
                        info.setPreviewData(data, sizeX, sizeY);
                    }
                } else if (info.hasPreview) {
                    int sizeX = input.readInt();
                    int sizeY = input.readInt();
                    if (sizeX >= 0 && sizeY >= 0) {
                        // Computed in long so that 4 bytes per pixel cannot wrap, and each
                        // skipBytes call is capped at the int range; 200 by 150 gives 120000
                        // bytes.
                        long toBeSkipped = 4L * pixelCount(sizeX, sizeY);
                        while (toBeSkipped > 0 && input.available() > 0) {
                            toBeSkipped -= input.skipBytes((int) Math.min(toBeSkipped, Integer.MAX_VALUE));
                        }
                        // Only the size is recorded, so the preview's dimensions are known without
                        // its pixels.
                        info.setPreviewData(null, sizeX, sizeY);

                    }
                }

                // Holds the whole file's length in bytes, not just the header's.
                info.size = file.length();

                stream.close();
            } else {
                stream.close();
                info = null;
            }
        } catch (IOException e) {

            Log.e("CityKeeper", e.toString());
        } finally {
            Files.closeQuietly(stream);
        }
    }

    /**
     * @return true if the city file was restored, false otherwise
     */
    public final boolean restoreBackupFile() {
        // If backupFile no longer exists, the file counts as restored. Either kind of success
        // clears backupFile, and backupFile must be non-null on entry.
        if (!backupFile.exists() || backupFile.renameTo(file)) {
            backupFile = null;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Saves the city to the file.
     */
    public final synchronized void save() {
        // Without a file nothing is written and progress stays at 0.
        progress.set(0f);
        if (file == null)
            return;

        StopWatch.start("save city");

        // City must be set, because the analytics label reads its width, mode, budget and people.
        Analytics analytics = Analytics.instance;
        if (analytics.fb != null) {
            analytics.fb.logEvent("save_city", Analytics.packCityBundle(city));
        }
        if (analytics.tracker != null) {
            analytics.tracker.send(new HitBuilders.EventBuilder().setCategory("City").setAction("Save")
                    .setLabel("Size: " + city.width + ", Mode: " + city.mode.name()
                            + ", Money: " + ((Budget) city.components[CityComponent.TYPE_BUDGET]).getEstate()
                            + ", People: " + ((People) city.components[9]).getPeople()).build());
        }

        // Shutdown hook that blocks until this keeper has finished saving
        Thread hook = new Thread() {
            @Override
            public void run() {
                // Only here to wait until city is saved
                synchronized (CityKeeper.this) {
                    Log.i("CityKepper", "Waited for city " + city.name + " to be saved before exit.");
                }
            }
        };
        // The hook takes the keeper's monitor, which save holds for its whole run, so a VM
        // shutdown that starts mid-save waits for the save to end. The list entry and the hook are
        // added together under the list lock and removed together in the finally block.
        synchronized (SAVING_LIST) {
            SAVING_LIST.add(this);
            Runtime.getRuntime().addShutdownHook(hook);
        }

        try {
        // Holding the city's monitor keeps other code that locks the city from running while its
        // state is written.
        synchronized (city) {
            OutputStream stream = null;
            try {
                // Create light info
                buildCityInfo();
                // buildCityInfo carried the old counter over, so a counter of 4 read from the file
                // becomes 5.
                info.saveCounter++; // Increase save counter

                // Write json.
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                // The header is built in memory first because its byte length must be written
                // ahead of it.
                OutputStreamWriter oWriter = new OutputStreamWriter(data);

                try {
                    JsonWriter jsonWriter = new DefaultJsonWriter(oWriter);
                    jsonWriter.beginObject();
                    info.save(jsonWriter);
                    jsonWriter.endObject();
                } catch (IOException e) {
                    Log.e("CityKeeper", e.toString());
                    Analytics.instance.logException(e);
                }

                oWriter.close();
                StopWatch.step("save city", "Write header");

                // Write minimap
                ByteArrayOutputStream minimapData = new ByteArrayOutputStream();
                DataOutputStream dataOutput = new DataOutputStream(minimapData);
                int[] minimapPixels = info.minimapData;
                // Each pixel becomes four big-endian bytes, the layout loadLightInfo reads back
                // with readInts.
                for (int i = 0; i < minimapPixels.length; i++) {
                    dataOutput.writeInt(minimapPixels[i]);
                }

                dataOutput.close();
                StopWatch.step("save city", "Write Minimap");

                // Write preview
                ByteArrayOutputStream previewData = null;
                DataOutputStream previewOutput = null;
                // The preview block carries its own width and height, so the header need not hold
                // its size.
                if (info.hasPreview && info.previewData != null) {
                    previewData = new ByteArrayOutputStream();
                    previewOutput = new DataOutputStream(previewData);

                    previewOutput.writeInt(info.previewWidth);
                    previewOutput.writeInt(info.previewHeight);
                    int[] previewPixels = info.previewData;

                    for (int i = 0; i < previewPixels.length; i++) {
                        previewOutput.writeInt(previewPixels[i]);
                    }

                    previewOutput.close();
                }
                StopWatch.step("save city", "Write Preview");

                // Create file
                File tmpFile = new File(file.getParentFile(), file.getName() + ".tmp");
                stream = new BufferedOutputStream(new FileOutputStream(tmpFile));

                // Write header
                stream.write(data.size() >> 8);
                stream.write(data.size() & 0XFF);
                data.writeTo(stream);
                StopWatch.step("save city", "Actually write header");

                // The json data is always compressed, minimap and preview only if requested
                OutputStream compressedStream = new GzipCityWriter(this, stream);

                // Write minimap and preview
                minimapData.writeTo(info.compressedMinimap ? compressedStream : stream);
                if (previewData != null)
                    previewData.writeTo(info.compressedMinimap ? compressedStream : stream);
                StopWatch.step("save city", "Actually write minimap");

                // Create writer
                Closeable closeable;
                JsonWriter jsonWriter;
                // closeable is the outermost wrapper, so closing it flushes the buffers and
                // finishes the gzip trailer.
                if (!info.binary) {
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(compressedStream));
                    closeable = bufferedWriter;
                    jsonWriter = new DefaultJsonWriter(bufferedWriter);
                } else {
                    DataOutputStream dataStream = new DataOutputStream(new BufferedOutputStream(compressedStream));
                    closeable = dataStream;
                    jsonWriter = new BinaryJsonWriter(dataStream);
                }

                jsonWriter.beginObject();

                // All saveRaw calls come first and then every tag, in the same order load() reads
                // them. An IOException in saveRaw is logged and writing goes on, one in saveTag ends the save.
                for (ComponentLoader loader : loaders) {
                    try {
                        loader.saveRaw(jsonWriter, city);
                    } catch (IOException e) {
                        Log.e("CityKeeper", e.toString());
                        Analytics.instance.logException(e);
                    }
                }

                int step = 0;
                for (ComponentLoader loader : loaders) {
                    try {
                        // The tag name is the loader's getTag, which load matches by name.
                        jsonWriter.name(loader.getTag());
                        loader.saveTag(jsonWriter, city);
                        StopWatch.step("save city", "Write component " + loader.getClass().getSimpleName());
                    } catch (IOException e) {
                        Log.e("CityKeeper", e.toString());
                        Analytics.instance.logException(e);
                        throw e;
                    }

                    // Save progress reaches 1 over the tags: the 9th of 27 gives 0.333.
                    progress.set(++step / (float) loaders.size());
                }

                jsonWriter.endObject();
                StopWatch.step("save city", "Write json object");

                // Flush
                jsonWriter.flush();
                // Closing also closes the tmp file stream underneath, so the length check below
                // sees the final size.
                closeable.close();
                StopWatch.step("save city", "Flush write stream");

                // Rename tmp file
                if (tmpFile.length() == 0) {
                    throw new IllegalStateException("Output file has size 0");
                }

                // With no stored backup, or when its name is already taken, the old file goes to
                // its path plus .backup. Otherwise it is renamed to the backupFile chosen by
                // storeBackupFile, so that the tmp file can take its name.
                if (file.exists()) {
                    if (backupFile == null || backupFile.exists()) {
                        // Move old file to .backup
                        Log.i("City keeper", "Try to backup old city file: " + new File(file.getPath()).renameTo(new File(file.getPath() + ".backup")));
                    } else {
                        // Rename old file to backup
                        file.renameTo(backupFile);
                    }

                }

                // A failed rename is only logged, and the new data then stays in the .tmp file.
                if (!tmpFile.renameTo(file)) {
                    Log.e("City keeper", "May not rename city file " + tmpFile.getName() + " to " + file.getName());
                }
                Log.d("CityKeeper", "File size: " + file.length());

                StopWatch.step("save city", "Rename file");

            } catch (IOException e) {
                Log.e("CityKeeper", e.toString());
                Analytics.instance.logException(e);
            } finally {
                Files.closeQuietly(stream);
            }
        }

        // Save minimap bitmap
        if (Settings.saveMinimap) {
            saveBitmap();
        }

        StopWatch.step("save city", "write preview");

        } finally {

        // Runs even when writing failed, so waiters are always released. removeShutdownHook throws
        // IllegalStateException once the VM is shutting down; that exception is printed and
        // ignored.
        synchronized (SAVING_LIST) {
            // Remove shutdown hook
            SAVING_LIST.remove(this);
            try {
                Runtime.getRuntime().removeShutdownHook(hook);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }

            SAVING_LIST.notifyAll();
        }
        }

        StopWatch.stop("save city");
    }

    /**
     * Takes the keeper's monitor, so it waits for a running load or save to finish.
     */
    public final synchronized void setCity(City city) {
        this.city = city;
    }

    /**
     * Builds info from the city first when none exists yet, so city must be set then. The pixels
     * are copied raw, in the bitmap's own format, into w * h ints.
     */
    public final void setPreview(Bitmap previewImg) {
        if (info == null)
            buildCityInfo();

        preview = previewImg;

        int w = previewImg.getWidth();
        int h = previewImg.getHeight();

        int[] previewData = new int[w * h];
        previewImg.copyPixelsToBuffer(IntBuffer.wrap(previewData));

        info.setPreviewData(previewData, w, h);
    }

    /**
     * @return Returns true if the original file exists.
     *         Returns false if there was no original file.
     */
    public final boolean storeBackupFile() {
        // Picks the first unused name of the form path.storeN, counting from 0: with city.store0
        // present and city.store1 absent, backupFile becomes city.store1. Nothing is renamed here;
        // save moves the old file there later. Without an existing file, backupFile keeps its
        // previous value.
        boolean success = false;

        if (file != null && file.exists()) {
            // Find a backup file
            int index = 0;
            do {
                backupFile = new File(file.getAbsolutePath() + ".store" + index);
                index++;
            } while (backupFile.exists());
            success = true;
        }

        return success;
    }

}
