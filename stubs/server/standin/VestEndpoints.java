package standin;

/** Backend stand-in: the endpoints of the shell variant (inventory F). */
class VestEndpoints {

    VestEndpoints(BackendStandIn s) {
    }
}
