/*
 * Orders Channel objects by ascending index for sorted collections such as
 * EpgCache.sortedChannels. Both arguments are cast to Channel, so other types throw
 * ClassCastException.
 */
package app.data;

import com.zalvolio.iptvgo.coredata.Channel;

import java.util.Comparator;

public final class IndexComparator implements Comparator {
    public static final IndexComparator INSTANCE = new IndexComparator();

    @Override
    public final int compare(Object obj, Object obj2) {
        Channel channel1 = (Channel) obj;
        Channel channel2 = (Channel) obj2;
        return channel1.index - channel2.index;
    }
}
