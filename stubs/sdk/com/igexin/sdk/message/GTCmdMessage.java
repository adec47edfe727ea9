// Stand-in for the Getui push SDK (com.igexin.sdk, not served by any registry): a command result; the
// app reads nothing from it.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
