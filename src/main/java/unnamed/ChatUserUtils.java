/*
 * Helpers that read a chat user's or message's extra-data map, and that turn chat errors and
 * results into logs, toasts and exceptions. Each reader casts a value only when it has the
 * expected type, and otherwise returns null or a default. The visibility checks build on each
 * other: isOnlineAndVisible needs the online flag, isShowOnlineStatus and isVisibleToOthers, and
 * isVisibleToOthers in turn uses isProUser and isShowOnline. Failed results go through
 * handleResult, which shows the default error toast and logs through logChatError.
 */
package unnamed;

import androidx.annotation.Nullable;
import io.getstream.chat.android.models.Attachment;
import io.getstream.chat.android.models.Message;
import io.getstream.chat.android.models.User;
import io.getstream.result.Error;
import io.getstream.result.Result;
import io.getstream.result.call.Call;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.StateFlow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import pdb.app.base.toast.AppToast;
import pdb.app.base.toast.ToastHelpersKt;
import pdb.app.common.UserContext;
import pdb.app.network.UserConfigs;
import pdb.app.network.UrlConfig;

public abstract class ChatUserUtils {
    public static final boolean isVisibleToOthers(User user) {
        Intrinsics.checkNotNullParameter(user, "<this>");
        // Non-pro users are always visible, while a pro user is visible only when showOnline is
        // absent or true; for example, pro with showOnline false gives false.
        return !ChatUserUtils.isProUser(user) || ChatUserUtils.isShowOnline(user);
    }

    public static final String getGenderIcon(User user) {
        Intrinsics.checkNotNullParameter(user, "<this>");
        Object raw = user.getExtraData().get("gender");
        String gender = raw instanceof String ? ((String)raw) : null;
        String icon = null;
        // The gender string is looked up in the current user context's URL config; the result is
        // null when gender is missing or not a String, when any link in the context, config state,
        // configs, URL config or icon map is null, or when the map has no entry for it.
        if(gender != null) {
            UserContext userContext = UserContext.getOrNull();
            if(userContext != null) {
                StateFlow<UserConfigs> configsState = userContext.getUserConfigs();
                if(configsState != null) {
                    UserConfigs userConfigs = configsState.getValue();
                    if(userConfigs != null) {
                        UrlConfig urlConfig = userConfigs.getUrlConfig();
                        if(urlConfig != null) {
                            Map<String, String> genderIcons = urlConfig.getGenderIcons();
                            if(genderIcons != null) {
                                icon = genderIcons.get(gender);
                            }
                        }
                    }
                }
            }
        }
        return icon;
    }

    public static final String getLanguage(User user) {
        Intrinsics.checkNotNullParameter(user, "<this>");
        Object raw = user.getExtraData().get("language");
        String language = raw instanceof String ? ((String)raw) : null;
        // Falls back to LocaleHelper's default language when language is absent or not a String.
        return language == null ? LocaleHelper.INSTANCE.defaultLanguage() : language;
    }

    public static final String getMbti(User user) {
        Intrinsics.checkNotNullParameter(user, "<this>");
        Object raw = user.getExtraData().get("mbti");
        return raw instanceof String ? ((String)raw) : null;
    }

    public static final String getRegionEmoji(User user) {
        Intrinsics.checkNotNullParameter(user, "<this>");
        Object raw = user.getExtraData().get("regionEmoji");
        return raw instanceof String ? ((String)raw) : null;
    }

    public static final boolean isShowOnline(User user) {
        Intrinsics.checkNotNullParameter(user, "<this>");
        Object raw = user.getExtraData().get("showOnline");
        // A missing key counts as true, but any other value except Boolean.TRUE gives false; for
        // example, the string "true" gives false.
        return raw == null ? true : Intrinsics.areEqual(raw, Boolean.TRUE);
    }

    public static final boolean isShowOnlineStatus(User user) {
        Intrinsics.checkNotNullParameter(user, "<this>");
        Object raw = user.getExtraData().get("showOnlineStatus");
        // Same rule as showOnline: absent means true, and only Boolean.TRUE otherwise.
        return raw == null ? true : Intrinsics.areEqual(raw, Boolean.TRUE);
    }

    public static final boolean isOnlineAndVisible(User user) {
        Intrinsics.checkNotNullParameter(user, "<this>");
        // Checks run in order and stop early, so an offline user returns false without reading any
        // extra data.
        return user.getOnline() && ChatUserUtils.isShowOnlineStatus(user) && ChatUserUtils.isVisibleToOthers(user);
    }

    public static final boolean isProUser(User user) {
        Intrinsics.checkNotNullParameter(user, "<this>");
        Object raw = user.getExtraData().get("isProUser");
        // A missing key, a non-Boolean such as the string "true", and false all read as not pro.
        Boolean proUser = raw instanceof Boolean ? ((Boolean)raw) : null;
        return Intrinsics.areEqual(proUser, Boolean.TRUE);
    }

    public static final boolean isConnectUserError(Throwable throwable) {
        Intrinsics.checkNotNullParameter(throwable, "<this>");
        boolean matches = false;
        if(throwable instanceof IllegalStateException) {
            String message = throwable.getMessage();
            // Matches only an IllegalStateException whose message mentions
            // ChatClient::connectUser(); other exception types with the same text give false.
            if(message != null && message.contains("ChatClient::connectUser()")) {
                matches = true;
            }
        }
        return matches;
    }

    public static final void logChatError(Error error) {
        Intrinsics.checkNotNullParameter(error, "<this>");
        String message = error.getMessage();
        if(message != null) {
            // The message and the underlying cause are logged separately under the PDB_IM tag, and
            // either one may be absent.
            AppLogger.INSTANCE.info("PDB_IM", message);
        }
        Throwable cause = ChatErrors.originalException(error);
        if(cause != null) {
            AppLogger.INSTANCE.error("PDB_IM", cause);
        }
    }

    public static final ChatException toChatException(Error error) {
        Intrinsics.checkNotNullParameter(error, "<this>");
        String message = error.getMessage();
        if(message == null) {
            // The default text means the ChatException always has a message, even when the error
            // has none.
            message = "Chat error";
        }
        return new ChatException(message, ChatErrors.originalException(error));
    }

    public static final boolean handleResult(Result<?> result) {
        Intrinsics.checkNotNullParameter(result, "<this>");
        if(result instanceof Result.Failure) {
            // The toast is shown for every failure, even when errorOrNull returns no error to log.
            ToastHelpersKt.showDefaultError(AppToast.Companion);
            Error error = result.errorOrNull();
            if(error != null) {
                ChatUserUtils.logChatError(error);
            }
            // True means the result was a failure that has already been reported; success returns
            // false and does nothing.
            return true;
        }
        return false;
    }

    public static final void reportResult(Result<?> it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // The boolean from handleResult is dropped, which lets this fit as the enqueue callback.
        ChatUserUtils.handleResult(it);
    }

    public static final void enqueueAndReport(Call<?> call) {
        // Runs the call asynchronously and passes its result to reportResult; a success has no
        // further effect.
        Intrinsics.checkNotNullParameter(call, "<this>");
        ((Call<Object>) call).enqueue(it -> ChatUserUtils.reportResult(it));
    }

    /** The app's own kind of a message ("musicTrack", "awardMessage", "joinGroup", ...), if any. */
    @Nullable
    public static String messageType(Message message) {
        // Null when the key is missing or holds a non-String.
        Object raw = message.getExtraData().get("customMessageType");
        return raw instanceof String ? (String) raw : null;
    }

    /** The user that a "joinGroup" system message tells of. */
    @Nullable
    public static String joinedUserId(Message message) {
        Object raw = message.getExtraData().get("joinedUserId");
        return raw instanceof String ? (String) raw : null;
    }

    public static boolean isDeleted(Message message) {
        // A set deletion time, not a flag, marks the message as deleted.
        return message.getDeletedAt() != null;
    }

    public static boolean isVoice(Attachment attachment) {
        // The constant is on the left, so a null type gives false instead of throwing; the
        // comparison is exact and case-sensitive.
        return "audio".equals(attachment.getType());
    }

    public static boolean isLocation(Attachment attachment) {
        return "location".equals(attachment.getType());
    }

    public static boolean isImage(Attachment attachment) {
        return "image".equals(attachment.getType());
    }

    /** Attachments that show as text: a paper plane or a link. */
    public static boolean isTextLike(Attachment attachment) {
        return "paper_plane".equals(attachment.getType()) || "link".equals(attachment.getType());
    }

    /** The server's time of the message, else its local one, else 0. */
    public static long timeMillis(Message message) {
        // For example, createdAt null with createdLocallyAt at 1000 ms gives 1000, and both null
        // gives 0.
        Date date = message.getCreatedAt() != null ? message.getCreatedAt() : message.getCreatedLocallyAt();
        return date == null ? 0L : date.getTime();
    }

    /** The labels on a message: paid, and on my messages while a request is being accepted. */
    public static List<String> labels(Message message, boolean requestInFlight, Boolean unrepliedFriend, Job loadJob) {
        List<String> labels = new ArrayList<>();
        // Only Boolean.TRUE counts, so a "true" string leaves the label off; labels appear in the
        // order paid, accepting, unreplied.
        if (Boolean.TRUE.equals(message.getExtraData().get("paid"))) {
            labels.add("paid");
        }
        if (requestInFlight && UserContext.isMe(message.getUser().getId())) {
            labels.add("accepting");
        }
        // A null unrepliedFriend counts as false; accepting needs the current user's message and
        // unreplied needs another user's, so the two never appear together.
        if (Boolean.TRUE.equals(unrepliedFriend) && !UserContext.isMe(message.getUser().getId())) {
            labels.add("unreplied");
        }
        return labels;
    }

    /** Parts besides the text: attachments. */
    public static int customPartCount(Message message) {
        // Counts attachments only, so a text-only message gives 0.
        return message.getAttachments().size();
    }

    /** A message whose read receipt shows to non-pro users too. */
    @Nullable
    public static Boolean isFreeReceipt(Message message) {
        Object raw = message.getExtraData().get("freeReceipt");
        // Returns null, distinct from false, when the key is missing or its value is not a
        // Boolean.
        return raw instanceof Boolean ? (Boolean) raw : null;
    }

    /** The automatic translation into the user's language, if the channel made one. */
    @Nullable
    public static String translatedText(Message message) {
        Object i18n = message.getExtraData().get("i18n");
        if (!(i18n instanceof Map)) {
            return null;
        }
        // The key is the default language plus "_text", for example "en_text" for language "en";
        // the result is null if i18n is not a Map or that entry is not a String.
        Object text = ((Map<?, ?>) i18n).get(LocaleHelper.INSTANCE.defaultLanguage() + "_text");
        return text instanceof String ? (String) text : null;
    }
}
