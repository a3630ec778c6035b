package login;

/**
 * Marks a session request in progress (CoreService.sessionLock); the flags name the request.
 */
public final class LoginInteractor {
    public final int flags;

    public LoginInteractor(int flags) {
        this.flags = flags;
    }
}
