package standin;

/** Backend stand-in: the endpoints of wallet, recharge, red packets, bank card, points, bills, income (inventory C). */
class MoneyEndpoints {

    MoneyEndpoints(BackendStandIn s) {
    }
}
