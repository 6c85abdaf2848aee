package flow;

import bm.h1_2;
import bm.i1_2;

public abstract class Channels {
    /**
     * Each channel is a separate instance, created once at class load. resultChannel passes a
     * different last argument than the other two.
     */
    public static final h1_2 eventChannel = i1_2.b(0, 0, null, 7);

    public static final h1_2 commandChannel = i1_2.b(0, 0, null, 7);

    public static final h1_2 resultChannel = i1_2.b(0, 0, null, 6);
}
