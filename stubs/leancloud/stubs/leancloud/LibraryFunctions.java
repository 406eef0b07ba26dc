// Backend stand-in (LeanCloud cloud functions): the handlers of the library, poem, excerpt, font and list screens.
package stubs.leancloud;

import static stubs.leancloud.CloudFunctions.register;

final class LibraryFunctions {
    private LibraryFunctions() {
    }

    static void registerAll() {
    }
}
