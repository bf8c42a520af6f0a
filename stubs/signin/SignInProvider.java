// Stand-in for the sign-in provider (Facebook / Google+) behind LoginManager: no provider is
// reached. It signs in with the account it was given by setAccount, and fails when it has none.
package signin;

public final class SignInProvider {

    /**
     * What the provider tells the app about the signed-in person.
     */
    public static final class Account {
        public final String email;
        public final String userId;
        public final String accessToken;
        public final String firstName;
        public final String lastName;
        public final String gender;
        public final String birthDate;

        public Account(String email, String userId, String accessToken, String firstName, String lastName,
                String gender, String birthDate) {
            this.email = email;
            this.userId = userId;
            this.accessToken = accessToken;
            this.firstName = firstName;
            this.lastName = lastName;
            this.gender = gender;
            this.birthDate = birthDate;
        }
    }

    public interface Callback {
        void onSignedIn(Account account);

        void onSignInFailed();
    }

    private static Account sAccount;

    private SignInProvider() {
    }

    public static void setAccount(Account account) {
        sAccount = account;
    }

    public static void signIn(Callback callback) {
        if (sAccount != null) {
            callback.onSignedIn(sAccount);
        } else {
            callback.onSignInFailed();
        }
    }
}
