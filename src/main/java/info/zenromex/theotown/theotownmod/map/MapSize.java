/*
 * Lists the preset square city sizes, each with a localization string id, tile dimensions and its
 * own icon, plus OTHER for any other size. fromSize picks the preset that matches a width and
 * height.
 */
package info.zenromex.theotown.theotownmod.map;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.resources.Resources;

public enum MapSize {
	SMALL(R.string.createcity_sizesmall, 32, 32) {
		@Override
		public final int getIcon() {
			return Resources.ICON_SMALL_MAP;
		}
	},
	MIDDLE(R.string.createcity_sizemiddle, 64, 64) {
		@Override
		public final int getIcon() {
			return Resources.ICON_MIDDLE_MAP;
		}
	},
	BIG(R.string.createcity_sizebig, 128, 128) {
		@Override
		public final int getIcon() {
			return Resources.ICON_BIG_MAP;
		}
	},
	BIGBIG(R.string.createcity_sizebigbig, 256, 256) {
		@Override
		public final int getIcon() {
			return Resources.ICON_HUGE_MAP;
		}
	},
	BIGBIGBIG(R.string.createcity_sizebigbigbig, 512, 512) {
		@Override
		public final int getIcon() {
			return Resources.ICON_CANCEL;
		}
	},
	OTHER(R.string.createcity_sizeother, 0, 0) {
		@Override
		public final int getIcon() {
			return Resources.ICON_CANCEL;
		}
	};

	/**
	 * These fields are not final, and each constant is a single shared instance, so assigning them
	 * affects every user of that constant.
	 */
	public int localizationId, width, height;

	MapSize(int localizationId, int width, int height) {
		this.localizationId = localizationId;
		this.width = width;
		this.height = height;
	}

	/**
	 * Non-square or unlisted sizes such as 100x100 return OTHER, whose own dimensions are 0, so
	 * callers that need real dimensions must keep the originals.
	 */
	public static MapSize fromSize(int width, int height) {
		if (width != height)
			return MapSize.OTHER;
		switch (width) {
			case 32:
				return MapSize.SMALL;
			case 64:
				return MapSize.MIDDLE;
			case 128:
				return MapSize.BIG;
			case 256:
				return MapSize.BIGBIG;
			case 512:
				return MapSize.BIGBIGBIG;
			default:
				return MapSize.OTHER;
		}
	}

	public abstract int getIcon();
}
