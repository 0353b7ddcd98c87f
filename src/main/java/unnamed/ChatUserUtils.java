package unnamed;

import io.getstream.chat.android.models.User;

import java.util.Map;

import pdb.app.base.toast.AppToast;
import pdb.app.base.toast.ToastHelpersKt;
import pdb.app.common.UserContext;
import pdb.app.network.UserConfigs;
import pdb.app.network.UserUrlConfig;

/**
 * Helpers over a chat User's extra data. A value of the wrong type reads as absent instead of
 * failing.
 */
public abstract class ChatUserUtils {
    /**
     * A non-pro user is always visible. A pro user is visible only when showOnline allows it.
     */
    public static final boolean isVisibleToOthers(User user) {
        Intrinsics.i(user, "<this>");
        return !ChatUserUtils.isProUser(user) || ChatUserUtils.isShowOnline(user);
    }

    public static final String getGenderIcon(User user) {
        Intrinsics.i(user, "<this>");
        // Returns null when gender is missing or not a String, when any config link is absent, or
        // when no icon is mapped for that gender.
        Object raw = user.getExtraData().get("gender");
        String gender = raw instanceof String ? ((String)raw) : null;
        String icon = null;
        if(gender != null) {
            UserContext userContext = UserContext.Companion.current();
            if(userContext != null) {
                StateHolder configsState = userContext.configsState();
                if(configsState != null) {
                    UserConfigs userConfigs = (UserConfigs)configsState.getValue();
                    if(userConfigs != null) {
                        UserUrlConfig urlConfig = userConfigs.getUrlConfig();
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

    /**
     * Falls back to the locale default when language is missing or is not a String.
     */
    public static final String getLanguage(User user) {
        Intrinsics.i(user, "<this>");
        Object raw = user.getExtraData().get("language");
        String language = raw instanceof String ? ((String)raw) : null;
        return language == null ? LocaleHelper.INSTANCE.defaultLanguage() : language;
    }

    public static final String getMbti(User user) {
        Intrinsics.i(user, "<this>");
        Object raw = user.getExtraData().get("mbti");
        return raw instanceof String ? ((String)raw) : null;
    }

    public static final String getRegionEmoji(User user) {
        Intrinsics.i(user, "<this>");
        Object raw = user.getExtraData().get("regionEmoji");
        return raw instanceof String ? ((String)raw) : null;
    }

    /**
     * A missing showOnline key counts as shown, so users without the field stay visible.
     */
    public static final boolean isShowOnline(User user) {
        Intrinsics.i(user, "<this>");
        Object raw = user.getExtraData().get("showOnline");
        return raw == null ? true : Intrinsics.d(raw, Boolean.TRUE);
    }

    /**
     * A missing showOnlineStatus key counts as shown, as in isShowOnline.
     */
    public static final boolean isShowOnlineStatus(User user) {
        Intrinsics.i(user, "<this>");
        Object raw = user.getExtraData().get("showOnlineStatus");
        return raw == null ? true : Intrinsics.d(raw, Boolean.TRUE);
    }

    /**
     * All three must hold: connected, status shown and visible to others.
     */
    public static final boolean isOnlineAndVisible(User user) {
        Intrinsics.i(user, "<this>");
        return user.getOnline() && ChatUserUtils.isShowOnlineStatus(user) && ChatUserUtils.isVisibleToOthers(user);
    }

    public static final boolean isProUser(User user) {
        Intrinsics.i(user, "<this>");
        // Only a real Boolean counts. A String "true" yields false.
        Object raw = user.getExtraData().get("isProUser");
        Boolean proUser = raw instanceof Boolean ? ((Boolean)raw) : null;
        return Intrinsics.d(proUser, Boolean.TRUE);
    }

    /**
     * Matches only an IllegalStateException whose message mentions ChatClient::connectUser().
     * Other exception types with the same text return false.
     */
    public static final boolean isConnectUserError(Throwable throwable) {
        Intrinsics.i(throwable, "<this>");
        boolean matches = false;
        if(throwable instanceof IllegalStateException) {
            String message = throwable.getMessage();
            if(message != null && StringExtensions.contains(message, "ChatClient::connectUser()", false, 2, null)) {
                matches = true;
            }
        }
        return matches;
    }

    /**
     * The message goes to info and the cause to error. Either may be absent and is then skipped.
     */
    public static final void logChatError(ChatError error) {
        Intrinsics.i(error, "<this>");
        String message = error.message();
        if(message != null) {
            AppLogger.INSTANCE.info("PDB_IM", message);
        }
        Throwable cause = ChatErrors.cause(error);
        if(cause != null) {
            AppLogger.INSTANCE.error("PDB_IM", cause);
        }
    }

    public static final ChatException toChatException(ChatError error) {
        Intrinsics.i(error, "<this>");
        String message = error.message();
        // The fallback text means the exception always carries a message.
        if(message == null) {
            message = "Chat error";
        }
        return new ChatException(message, ChatErrors.cause(error));
    }

    /**
     * On failure it shows the default error toast, logs and returns true. Success returns false
     * with no side effects.
     */
    public static final boolean handleResult(ChatResult result) {
        Intrinsics.i(result, "<this>");
        if(result instanceof ChatResult.Failure) {
            ToastHelpersKt.showDefaultError(AppToast.INSTANCE);
            ChatError error = result.errorOrNull();
            if(error != null) {
                ChatUserUtils.logChatError(error);
            }
            return true;
        }
        return false;
    }

    /**
     * Drops the return value of handleResult so this fits an enqueue callback.
     */
    public static final void reportResult(ChatResult it) {
        Intrinsics.i(it, "it");
        ChatUserUtils.handleResult(it);
    }

    /**
     * Fire and forget: failures are toasted and logged, success results are ignored.
     */
    public static final void enqueueAndReport(ChatCall call) {
        Intrinsics.i(call, "<this>");
        call.enqueue((ChatResult it) -> ChatUserUtils.reportResult(it));
    }
}
