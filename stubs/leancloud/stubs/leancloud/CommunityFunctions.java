// Backend stand-in (LeanCloud cloud functions): the handlers of the community: posts, comments, topics, games, tags, albums, couplets.
package stubs.leancloud;

import static stubs.leancloud.CloudFunctions.register;

final class CommunityFunctions {
    private CommunityFunctions() {
    }

    static void registerAll() {
    }
}
