/*
 * Immutable holder for one MessagingClientEvent, built through Builder and turned into bytes by
 * toByteArray through h0_2.
 */
package app.messaging.event;

import com.google.firebase.encoders.proto.Protobuf;
import com.google.firebase.messaging.h0_2;
import com.google.firebase.messaging.reporting.MessagingClientEvent;

public final class MessagingEvent {
    private static final MessagingEvent EMPTY = new Builder().build();

    private final MessagingClientEvent event;

    MessagingEvent(MessagingClientEvent event) {
        this.event = event;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The Protobuf tag makes the event field number 1 when this object is encoded.
     */
    @Protobuf(tag = 1)
    public MessagingClientEvent getEvent() {
        return event;
    }

    public byte[] toByteArray() {
        return h0_2.a(this);
    }

    public static final class Builder {
        /**
         * Stays null unless setEvent is called, so build() can produce an instance with no event.
         */
        private MessagingClientEvent event = null;

        Builder() {
        }

        public MessagingEvent build() {
            return new MessagingEvent(event);
        }

        public Builder setEvent(MessagingClientEvent event) {
            this.event = event;
            return this;
        }
    }
}
