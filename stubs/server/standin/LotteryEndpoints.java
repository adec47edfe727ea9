package standin;

/** Backend stand-in: the endpoints of home feed and the points lottery (inventory E). */
class LotteryEndpoints {

    LotteryEndpoints(BackendStandIn s) {
    }
}
