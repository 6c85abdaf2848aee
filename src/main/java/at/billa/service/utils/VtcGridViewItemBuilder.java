/*
 * Builds the list of club tiles by asking a fresh Config for its club configuration; the factory
 * only stores the context.
 */
package at.billa.service.utils;

import android.content.Context;

import at.billa.service.config.Config;
import at.billa.service.config.ISwipeViewConfig;

import java.util.List;

/**
 * The tiles of the club overview, from the CMS club configuration.
 */
public class VtcGridViewItemBuilder {

    private final Context context;

    private VtcGridViewItemBuilder(Context context) {
        this.context = context;
    }

    public static VtcGridViewItemBuilder newInstance(Context context) {
        return new VtcGridViewItemBuilder(context);
    }

    /**
     * A new Config is created on every call, and nothing is cached in this class between calls.
     */
    public List<ISwipeViewConfig> getList() {
        return new Config(context).getBbcConfig(context);
    }
}
