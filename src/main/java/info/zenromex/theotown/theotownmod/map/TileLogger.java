/*
 * Builds up a city's log as one string, appending a newline after each added line.
 */
package info.zenromex.theotown.theotownmod.map;

public final class TileLogger {
    public City city;
    public String message;

    public TileLogger(City city) {
        this.city = city;
        message = "";
    }

    public final void addLine(String line) {
        message += line + '\n';
    }

}
