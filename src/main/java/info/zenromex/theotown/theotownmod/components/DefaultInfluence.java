/*
 * Computes a per-tile influence map: for every tile and influence type, `values` holds a short
 * that grows with nearby sources and falls off with squared distance. `prepare` starts one thread
 * per band of rows to fill `values` and the `generalInfluence` totals, and `finishPrepare` joins
 * them. Later edits go through a reusable induce buffer: `setInfluenceBufferFromTile` gathers a
 * tile's tree, finished building and bus-stop vectors, and `applyInfluenceBuffer` stamps the
 * result as a disc around the tile, negated for removal. `applyInfluenceBufferTemp` stamps the
 * same disc into the lazily allocated `tempValues` instead, and `getTempInfluence` adds that
 * overlay to the base map.
 */
package info.zenromex.theotown.theotownmod.components;

import android.util.Log;

import info.zenromex.theotown.theotownmod.components.influence.AreaInfluenceWorker;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.components.Influence;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.map.objects.BusStop;
import info.zenromex.theotown.theotownmod.map.objects.Road;
import info.zenromex.theotown.theotownmod.map.objects.Tree;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DefaultInfluence extends Influence {

	/**
	 * Scale of a stamp: a source of strength a adds a*POWER/(d²+DIVIDE) at squared distance d²,
	 * and readers divide by POWER again.
	 */
	private static final int POWER=50;
	private static final int DIVIDE=1;
	private static final int MAX_INFLUENCE=100;
	
	/**
	 * Map-wide sum of every applied induce value per influence type, fed by the preparing threads
	 * and by each buffer application.
	 */
	protected final int[] generalInfluence;
	private boolean cached;
	
	/**
	 * Number of vectors added since the last clear; when it is 1, `foreignBuffer` points at that
	 * vector and `influenceBuffer` is not used.
	 */
	private int usedBuffers;
	private int[] foreignBuffer;
	private final int[] influenceBuffer;
	private int influenceBufferSign;
	
	private List<Thread> workers;

	final int width;
	final int height;
	
	/**
	 * One row per tile, indexed x + y * width, with one entry per influence type.
	 */
	final short[][] values;
	/**
	 * Per-tile overlay rows, allocated only for tiles a temporary stamp reaches; rows left null
	 * mean no overlay.
	 */
	private final short[][] tempValues;

	public DefaultInfluence(int worldWidth, int worldHeight){
		influenceBufferSign = 1;
		influenceBuffer = new int[InfluenceType.cachedValues().length];
		generalInfluence = new int[InfluenceType.cachedValues().length];
		
		width = worldWidth;
		height = worldHeight;
		
		values = new short[width * height][InfluenceType.cachedValues().length];
		tempValues = new short[values.length][];
	}
	
	public DefaultInfluence(JsonReader reader, City city) throws IOException{
		this(city.width, city.height);
		
		cached = false;
		
		while (reader.hasNext()){
			
			reader.skipValue();
		}
	}
	
	// PREPARING PART
	@Override
	public final void prepare() {
		// Work is started only when `cached` is false, and `finishPrepare` must run before
		// `values` or `generalInfluence` are read, because the threads write both.
		if (!cached) {
			// Split up the calculation work
			workers = new ArrayList<Thread>();

			int cores = Runtime.getRuntime().availableProcessors();
			int threads = 1;
			// Thread count is the largest power of two within the core count and below the height,
			// e.g. 6 cores and height 100 give 4 threads.
			while (threads * 2 <= cores && threads * 2 < height)
				threads <<= 1;
			Log.i("DefaultInfluence", 
					String.format("Use %1$d threads on %2$d cores to calculate influence", threads, cores));

			for (int i = 0; i < threads; i++){
				// Integer division splits rows without gaps or overlap; with height 100 and 4
				// threads the bands are 0–25, 25–50, 50–75 and 75–100, end exclusive.
				final int startY = height * i / threads;
				final int endY = height * (i + 1) / threads;

				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						// Each worker gets its own row band but the shared `values` array, so
						// bands must not overlap.
						AreaInfluenceWorker worker = new AreaInfluenceWorker(startY, width, endY, width, height, values);
						worker.bind(city);
						worker.calculateBaseInfluences();
						// Totals from the threads are merged under a lock on the shared array so
						// that concurrent additions are not lost.
						synchronized (generalInfluence) {
							for (int k = 0; k < generalInfluence.length; k++)
								generalInfluence[k] += worker.generalInfluence[k];
						}
					}
				});
				thread.start();

				workers.add(thread);
			}
		}
	}
	
	@Override
	public final void removeBaseInfluenceFromTile(Tile tile, int x, int y) {
		setInfluenceBufferFromTile(tile);
		// Inverting has to come after `setInfluenceBufferFromTile`, because clearing the buffer
		// resets the sign to +1.
		invertInfluenceBuffer();
		applyInfluenceBuffer(x, y);
	}

	@Override
	public final void addBaseInfluenceFromTile(Tile tile, int x, int y) {
		setInfluenceBufferFromTile(tile);
		applyInfluenceBuffer(x, y);
	}

	private void applyInfluenceBuffer(int startX, int startY) {
		if (usedBuffers != 0) {
			// A single source is read straight from its own vector; several sources are read from
			// the summed `influenceBuffer`.
			int[] buffer = foreignBuffer == null ? influenceBuffer : foreignBuffer;
			for (int k = 0; k < InfluenceType.cachedValues().length; k++) {
				int a = influenceBufferSign * buffer[k];
				generalInfluence[k] += a;
				applyInfluence(startX, startY, k, a);
			}
		}
	}

	public static int getInfluenceRadius(int value) {
		// Radius grows with the square root of 16·|value|: value 4 gives √63 ≈ 7.94, rounded up to
		// 8, and value 1 gives 4. For value 0 the root of -1 is NaN, and `Math.round` turns that
		// into 0, so nothing is stamped.
		return Math.round((float) Math.ceil(Math.sqrt((Math.abs(value) << 4) - 1)));
	}
	
	private void setInfluenceBufferFromTile(Tile tile) {
		clearInfluenceBuffer();

		Road road1 = tile.getRoad(0);
		Road road2 = tile.getRoad(1);
		Tree tree = tile.tree;
		Building building = tile.building;

		if (tree != null) {
			addInduceVectorToInfluenceBuffer(tree.draft.influenceInduceVector);
		}
		// Buildings still under construction add no influence.
		if (building != null && !building.inConstruction()) {
			addInduceVectorToInfluenceBuffer(building.getInfluenceInduceVector());
		}
		if (road1 != null) {
			BusStop busStop = road1.busStop;
			if (busStop != null) {
				addInduceVectorToInfluenceBuffer(busStop.draft.influenceInduceVector);
			}
		}
		if (road2 != null) {
			BusStop busStop = road2.busStop;
			if (busStop != null) {
				addInduceVectorToInfluenceBuffer(busStop.draft.influenceInduceVector);
			}
		}
	}

	/**
	 * Adds a disc of influence of strength a for type k around (startX, startY), clipped to the
	 * map edges.
	 */
	public void applyInfluence(int startX, int startY, int k, int a) {
		int r = getInfluenceRadius(a);
		int rr = r * r;

		if (r > 0 && a != 0) {
			int minX = Math.max(startX - r, 0);
			int minY = Math.max(startY - r, 0);
			int maxX = Math.min(startX + r, city.width - 1);
			int maxY = Math.min(startY + r, city.height - 1);
			for (int y = minY; y <= maxY; y++) {
				int dy = y - startY;
				// Limits each row to the x range inside the circle so that tiles outside the disc
				// are not visited.
				int rowHalfWidth = Math.round((float) Math.ceil(Math.sqrt(rr - dy * dy)));
				for (int x = Math.max(minX, startX - rowHalfWidth); x <= Math.min(maxX, startX + rowHalfWidth); x++) {
					int dx = x - startX;
					int quadDis = dx * dx + dy * dy;
					if (quadDis <= rr) {
						// Example with a = 4: the centre gets 200, capped to 100, and a tile at dx
						// = 2, dy = 0 gets 200 / 5 = 40.
						int b = a * POWER / (quadDis + DIVIDE);
						// Caps the magnitude at MAX_INFLUENCE and keeps the sign; a zero result
						// stays zero.
						int value = (b > 0 ? 1 : -1) * Math.min(Math.abs(b), MAX_INFLUENCE);
						values[x + y * width][k] += value;
					}
				}
			}
		}
	}
	
	public final void addInduceVectorToInfluenceBuffer(int[] influenceInduceVector) {
		// The first vector is kept by reference instead of being copied. Any later vector first
		// copies it into `influenceBuffer` and then adds, so the caller's array is never changed.
		if (foreignBuffer == null && usedBuffers == 0) {
			foreignBuffer = influenceInduceVector;
		} else {
			if (foreignBuffer != null) {
				System.arraycopy(foreignBuffer, 0, influenceBuffer, 0, influenceBuffer.length);
				foreignBuffer = null;
			}
			for (int i = 0; i < InfluenceType.cachedValues().length; i++) {
				influenceBuffer[i] += influenceInduceVector[i];
			}
		}
		usedBuffers++;
	}
	
	/**
	 * Repeats the disc stamping of `applyInfluence` for every type, but writes into `tempValues`,
	 * leaving `values` and `generalInfluence` unchanged.
	 */
	public final void applyInfluenceBufferTemp(int startX, int startY) {
		if (usedBuffers != 0) {
			int[] buffer = foreignBuffer == null ? influenceBuffer : foreignBuffer;
			for (int k = 0; k < InfluenceType.cachedValues().length; k++) {
				int a = influenceBufferSign * buffer[k];
				int r = getInfluenceRadius(a);
				int rr = r * r;

				if (r > 0 && a != 0) {
					int minX = Math.max(startX - r, 0);
					int minY = Math.max(startY - r, 0);
					int maxX = Math.min(startX + r, city.width - 1);
					int maxY = Math.min(startY + r, city.height - 1);
					for (int y = minY; y <= maxY; y++) {
						int dy = y - startY;
						int rowHalfWidth = Math.round((float) Math.ceil(Math.sqrt(rr - dy * dy)));
						for (int x = Math.max(minX, startX - rowHalfWidth); x <= Math.min(maxX, startX + rowHalfWidth); x++) {
							int dx = x - startX;
							int quadDis = dx * dx + dy * dy;
							if (quadDis <= rr) {
								// Overlay rows are created only when a stamp first reaches that
								// tile.
								if (tempValues[x + y * width] == null)
									tempValues[x + y * width] = new short[InfluenceType.cachedValues().length];
								int b = a * POWER / (quadDis + DIVIDE);
								int value = (b > 0 ? 1 : -1) * Math.min(Math.abs(b), MAX_INFLUENCE);
								tempValues[x + y * width][k] += value;
							}
						}
					}
				}
			}
		}
	}
	
	public final void clearInfluenceBuffer() {
		if (usedBuffers > 0) {
			// Only the accumulator needs zeroing; a borrowed vector is just dropped.
			if (foreignBuffer != null) {
				foreignBuffer = null;
			} else {
				for (int i = 0; i < InfluenceType.cachedValues().length; i++) {
					influenceBuffer[i] = 0;
				}
			}
		}
		usedBuffers = 0;
		influenceBufferSign = 1;
	}
	
	public final void invertInfluenceBuffer() {
		influenceBufferSign = -influenceBufferSign;
	}
	
	@Override
	public final float getInfluence(int x, int y, int k) {
		// Result is factor × value / POWER clamped to [0, 1]; a value of 25 with factor 1 gives
		// 0.5.
		return Math.max(Math.min((float) InfluenceType.cachedValues()[k].factor * values[x + y * width][k] / POWER, 1), 0);
	}
	
	@Override
	public final float getTempInfluence(int x, int y, int k) {
		
		// Tiles without an overlay row fall back to the base value; otherwise base and overlay are
		// added before scaling.
		return tempValues[x + y * width] == null ? getInfluence(x, y, k) : Math.max(Math.min((float) InfluenceType.cachedValues()[k].factor
				* (values[x + y * width][k] + tempValues[x + y * width][k]) / POWER, 1), 0);
	}
	
	@Override
	public final void nextDay() {
	}
	
	@Override
	public final void update() {
	}
	
	@Override
	public final void getGeneralInfluences(float[] influences) {
		for (int i = 0; i < InfluenceType.cachedValues().length; i++) {
			// Totals are scaled by each type's factor, but unlike per-tile values they are not
			// divided by POWER or clamped.
			influences[i] = (float) InfluenceType.cachedValues()[i].factor * generalInfluence[i];
		}
	}
	
	@Override
	public final void finishPrepare() {
		// Waits for every preparing thread; dropping the list afterwards makes a second call do
		// nothing.
		if (workers != null) {
			try {
				for (Thread thread : workers) {
					thread.join();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			workers = null;
		}
	}
}
