/*
 * Lite message type with one int and one boolean field. Its single default instance is created and
 * registered with the base class when the class loads, and handleMethod answers the base class's
 * numbered requests.
 */
package unnamed;

public final class LiteMessage extends LiteMessageBase {
    private static final LiteMessage DEFAULT_INSTANCE;
    // Message fields keep their names because the message schema resolves them reflectively.
    private int zzd;
    private boolean zze;

    static {
        LiteMessage defaultInstance = new LiteMessage();
        DEFAULT_INSTANCE = defaultInstance;
        LiteMessageBase.registerDefault(LiteMessage.class, defaultInstance);
    }

    @Override
    public final Object handleMethod(int method) {
        // Requests are 1-based: 1 returns byte 1, 3 the schema info over the default instance, 4 a
        // new empty message, 5 a builder and 6 the default instance. A request of 2, or any other
        // value, throws a NullPointerException.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] objects = new Object[]{"", ""};
                LiteMessage defaultInstance = LiteMessage.DEFAULT_INSTANCE;
                return new MessageInfo(defaultInstance, "", objects);
            case 3:
                return new LiteMessage();
            case 4:
                return new MessageBuilder(LiteMessage.DEFAULT_INSTANCE);
            case 5:
                return LiteMessage.DEFAULT_INSTANCE;
            default:
                throw null;
        }
    }
}
