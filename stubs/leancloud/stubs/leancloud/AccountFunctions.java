// Backend stand-in (LeanCloud cloud functions): the handlers of accounts, profiles, privacy, follows, study plans.
package stubs.leancloud;

import static stubs.leancloud.CloudFunctions.register;

final class AccountFunctions {
    private AccountFunctions() {
    }

    static void registerAll() {
    }
}
