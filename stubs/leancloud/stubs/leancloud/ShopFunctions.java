// Backend stand-in (LeanCloud cloud functions): the handlers of books, orders and payment, coins, tipping and membership.
package stubs.leancloud;

import static stubs.leancloud.CloudFunctions.register;

final class ShopFunctions {
    private ShopFunctions() {
    }

    static void registerAll() {
    }
}
