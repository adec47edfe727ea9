package standin;

/** Backend stand-in: the endpoints of flow cards, packages, orders, return / exchange, addresses (inventory D). */
class FlowEndpoints {

    FlowEndpoints(BackendStandIn s) {
    }
}
