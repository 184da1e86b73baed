package app.data;

import java.util.Comparator;
import java.util.List;

public final class IndexComparator implements Comparator {
    public static final IndexComparator INSTANCE = new IndexComparator();

    @Override
    public final int compare(Object obj, Object obj2) {
        ChannelInfo channel1 = (ChannelInfo) obj;
        ChannelInfo channel2 = (ChannelInfo) obj2;
        List<ChannelInfo> channels = EpgCache.channelList;
        return channel1.index - channel2.index;
    }
}
