/*
 * Collects raw text for content loading into a list of strings owned by the caller. addContents
 * appends the decoded text of a fixed set of packaged resources, in a fixed order. addPlugins
 * appends, for each plugin folder, a #00 folder marker, then for each JSON file a #01 file marker
 * followed by that file's text with comments removed. getTextFile reads one resource through
 * UnpackedInputStream, and removeComments strips trailing // comments line by line.
 */
package info.zenromex.theotown.theotownmod.resources;

import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.util.IntList;
import info.zenromex.theotown.theotownmod.util.UnpackedInputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public final class Contents {

    public static void addContents(List<String> textFileList, Stapel2DGameContext stapel2DGameContext) {
        // Resources are read in the order of this list, and each one's text is appended to
        // textFileList in that same order.
        IntList textFileIds = new IntList();
        textFileIds.add(2131165201);
        textFileIds.add(2131165215);
        textFileIds.add(2131165209);
        textFileIds.add(2131165197);
        textFileIds.add(2131165236);
        textFileIds.add(2131165227);
        textFileIds.add(2131165185);
        textFileIds.add(2131165204);
        textFileIds.add(2131165233);
        textFileIds.add(2131165225);
        textFileIds.add(2131165190);
        textFileIds.add(2131165226);
        textFileIds.add(2131165223);
        textFileIds.add(2131165191);
        textFileIds.add(2131165207);
        textFileIds.add(2131165200);
        textFileIds.add(2131165205);
        textFileIds.add(2131165212);
        textFileIds.add(2131165228);
        textFileIds.add(2131165216);
        textFileIds.add(2131165221);
        textFileIds.add(2131165186);
        textFileIds.add(2131165199);
        textFileIds.add(2131165235);
        textFileIds.add(2131165202);
        textFileIds.add(2131165214);
        textFileIds.add(2131165210);
        textFileIds.add(2131165198);
        textFileIds.add(2131165193);
        textFileIds.add(2131165196);
        textFileIds.add(2131165189);
        textFileIds.add(2131165194);
        textFileIds.add(2131165237);
        textFileIds.add(2131165203);
        textFileIds.add(2131165218);
        textFileIds.add(2131165219);
        textFileIds.add(2131165232);
        textFileIds.add(2131165206);
        textFileIds.add(2131165220);
        textFileIds.add(2131165188);
        textFileIds.add(2131165234);
        textFileIds.add(2131165224);
        textFileIds.add(2131165192);
        textFileIds.add(2131165208);
        textFileIds.add(2131165187);
        textFileIds.add(2131165213);
        textFileIds.add(2131165222);
        textFileIds.add(2131165229);
        textFileIds.add(2131165217);
        textFileIds.add(2131165195);
        textFileIds.add(2131165211);
        textFileIds.add(2131165184);
        textFileIds.add(2131165230);
        for (int i = 0; i < textFileIds.size; i++)
            textFileList.add(getTextFile(textFileIds.data[i], stapel2DGameContext));
    }

    public static void addPlugins(List<String> pluginFileList) {
        File pluginFolder = Resources.getPluginDir();
        // Returns without adding anything when the plugin directory does not exist, is not a
        // directory, or cannot be listed.
        if (!pluginFolder.isDirectory() || pluginFolder.listFiles() == null) return;
        for (File pluginDir : pluginFolder.listFiles())
            if (pluginDir.isDirectory()) {
                // A folder whose name starts with an underscore is skipped along with all its
                // files; files starting with an underscore are skipped in the same way below.
                if (pluginDir.getName().startsWith("_")) continue;
                // The folder marker is added even when the folder holds no JSON files.
                pluginFileList.add("#00" + pluginDir.getAbsolutePath());
                for (File file : pluginDir.listFiles()) {
                    if (!file.isFile() || file.getName().startsWith("_")) continue;
                    // Only regular files ending in .json are read; the check is case-sensitive, so
                    // .JSON is ignored.
                    if (file.getName().endsWith(".json"))
                        try {
                            // The file marker is added before reading, so on an IOException the
                            // list holds this marker with no text entry after it, and the
                            // remaining files still load.
                            pluginFileList.add("#01" + file.getAbsolutePath());
                            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                            StringBuilder stringBuilder = new StringBuilder();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                // Non-breaking spaces become plain spaces before comment removal,
                                // and a newline is added after each line so line breaks survive;
                                // the whole file becomes a single list entry.
                                stringBuilder.append(removeComments(line.replace('\u00A0', ' ')));
                                stringBuilder.append('\n');
                            }
                            pluginFileList.add(stringBuilder.toString());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                }
            }
    }

    private static String getTextFile(int resourceID, Stapel2DGameContext stapel2DGameContext) {
        // InputStreamReader is built without a charset, so the platform default decodes the
        // unpacked bytes.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new UnpackedInputStream(stapel2DGameContext.openStream(resourceID))));
        StringBuilder builder = new StringBuilder(1024);
        String line;
        try {
            for (line = reader.readLine(); line != null; line = reader.readLine()) {
                builder.append(line);
                builder.append('\n');
            }
        } catch (IOException e) {
            // A read failure does not throw: the text read so far is kept and an error line is
            // appended, so the caller still gets a string.
            builder.append("!!! Error while reading string from text file: " + e.toString() + " !!!");
        }
        try {
            reader.close();
        } catch (IOException e) {
            // Only a failure to close is rethrown, as an unchecked exception naming the resource
            // id.
            throw new RuntimeException("loadTextFile(" + resourceID + "): ", e);
        }
        return builder.toString();
    }

    // Cuts off a trailing // comment that is not inside a quoted string
    private static String removeComments(String name) {
        // 0 means outside a string; otherwise it holds the quote character that opened the current
        // string, so a single quote inside a double-quoted string does not end it.
        char stringsymbol = 0;
        for (int i = 0; i < name.length(); i++) {
            char symbol = name.charAt(i);
            if (symbol == '\'' || symbol == '\"')
                if (stringsymbol == 0) stringsymbol = symbol;
                else if (stringsymbol == symbol) stringsymbol = 0;
            if (symbol == '/' && i > 0 && name.charAt(i - 1) == '/' && stringsymbol == 0)
                name = name.substring(0, i - 1);
        }
        return name;

    }
}
