/*
 * Reads the "trees" array and attaches each tree to the tile at its coordinates. Saving walks the
 * whole map grid and writes every tile's tree, so the tile grid, not a separate list, is the
 * source of truth.
 */
package info.zenromex.theotown.theotownmod.maploader;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.objects.Tree;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;

public final class TreeLoader extends ComponentLoader {
	@Override
	public String getTag() {
		return "trees";
	}

	@Override
	public City loadNoSource(City city) {
		return city;
	}

	@Override
	public City loadTag(JsonReader reader, City city) throws IOException {
		reader.beginArray();
		while (reader.hasNext()) {
			reader.beginObject();
			Tree tree = new Tree(reader);
			reader.endObject();

			// Trees whose draft is null are dropped. A later tree at the same coordinates replaces
			// an earlier one, because each tile holds a single tree.
			if (tree.draft != null) {
				city.getTile(tree.x, tree.y).tree = tree;
			}
		}
		reader.endArray();
		return city;
	}

	@Override
	public void saveTag(JsonWriter writer, City city) throws IOException {
		writer.beginArray();
		// Row-major scan: output is ordered by y, then by x.
		for (int y = 0; y < city.height; y++) {
			for (int x = 0; x < city.width; x++) {
				Tile tile = city.getTile(x, y);

				if (tile.tree != null) {
					writer.beginObject();
					Tree tree = tile.tree;
					// Only tiles that hold a tree reach this point, and each one needs a non-null
					// draft, which loading guarantees for trees it placed.
					if (!tree.draft.id.equals("$tree00"))
						writer.name("id").value(tree.draft.id);
					writer.name("f").value(tree.frame);
					writer.name("x").value(tree.x);
					writer.name("y").value(tree.y);
					writer.endObject();
				}
			}
		}
		writer.endArray();
	}
}
