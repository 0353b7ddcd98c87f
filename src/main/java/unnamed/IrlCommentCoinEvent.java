/*
 * Immutable value object holding an id, a ProfileStory, text content, an int position and a type
 * string. Every reference field is required to be non-null. Equality and hashing use all five
 * fields. createTime is delegated to the TimedEvent default implementation.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class IrlCommentCoinEvent implements TimedEvent {
    public final String id;
    public final ProfileStory profileStory;
    public final String content;
    public final int currentPosition;
    public final String type;

    public IrlCommentCoinEvent(String id, ProfileStory profileStory, String content, int currentPosition, String type) {
        // Null id, profileStory, content or type throws at construction, which lets hashCode call
        // hashCode on each field without null checks.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(profileStory, "profileStory");
        Intrinsics.checkNotNullParameter(content, "content");
        Intrinsics.checkNotNullParameter(type, "type");
        this.id = id;
        this.profileStory = profileStory;
        this.content = content;
        this.currentPosition = currentPosition;
        this.type = type;
    }

    @Override
    public long createTime() {
        // Kotlin interface default methods are reached from Java through the DefaultImpls helper,
        // which receives this event.
        return TimedEvent.DefaultImpls.createTime(this);
    }

    public final String getContent() {
        return this.content;
    }

    public final int getCurrentPosition() {
        return this.currentPosition;
    }

    public final String getId() {
        return this.id;
    }

    public final ProfileStory getProfileStory() {
        return this.profileStory;
    }

    public final String getType() {
        return this.type;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IrlCommentCoinEvent)) {
            return false;
        }
        IrlCommentCoinEvent other = (IrlCommentCoinEvent) obj;
        // Two events are equal only when all five fields match, and profileStory is compared with
        // its own equals.
        if (!Intrinsics.areEqual(this.id, other.id) || !Intrinsics.areEqual(this.profileStory, other.profileStory) || !Intrinsics.areEqual(this.content, other.content) || this.currentPosition != other.currentPosition || !Intrinsics.areEqual(this.type, other.type)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Fields are combined with multiplier 31 in the order id, profileStory, content,
        // currentPosition, type. Example: changing only currentPosition from 0 to 1 changes the
        // hash by 31, because the position term is multiplied once more before type is added.
        return (((((((this.id.hashCode() * 31) + this.profileStory.hashCode()) * 31) + this.content.hashCode()) * 31) + Integer.hashCode(this.currentPosition)) * 31) + this.type.hashCode();
    }

    public String toString() {
        // The output uses the label SendIRLCommentCoinEvent and lists the fields in declaration
        // order.
        return "SendIRLCommentCoinEvent(id=" + this.id + ", profileStory=" + this.profileStory + ", content=" + this.content + ", currentPosition=" + this.currentPosition + ", type=" + this.type + ")";
    }
}
