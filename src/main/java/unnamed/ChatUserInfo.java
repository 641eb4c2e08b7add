package unnamed;

import java.io.Serializable;

/**
 * Both sides of an older-version chat, handed to the chat screen: the user's account, nickname
 * and head picture, and the other rider's.
 */
public class ChatUserInfo implements Serializable {
    /**
     * Serializable so the object can travel in an Intent extra. Changing the fields' shape means
     * older serialized copies no longer match.
     */
    private static final long serialVersionUID = 1L;

    /**
     * All six values are fixed at construction; only the other rider's nickname has a getter.
     */
    private final String account;
    private final String nickname;
    private final String icon;
    private final String toAccount;
    private final String toNickname;
    private final String toIcon;

    public ChatUserInfo(String account, String nickname, String icon, String toAccount, String toNickname, String toIcon) {
        this.account = account;
        this.nickname = nickname;
        this.icon = icon;
        this.toAccount = toAccount;
        this.toNickname = toNickname;
        this.toIcon = toIcon;
    }

    public String getToNickname() {
        return toNickname;
    }
}
