package app.data;

import com.zalvolio.iptvgo.coredata.Channel;

import java.util.Comparator;
import java.util.List;

public final class IndexComparator implements Comparator {
    public static final IndexComparator INSTANCE = new IndexComparator();

    @Override
    public final int compare(Object obj, Object obj2) {
        Channel channel1 = (Channel) obj;
        Channel channel2 = (Channel) obj2;
        List<Channel> channels = EpgCache.channelList;
        return channel1.index - channel2.index;
    }
}
