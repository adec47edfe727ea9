// Stand-in for the HighLight library (com.wu.mylibrary, not served by any registry): the app only
// declares a field of this type and never creates or calls it, so the stand-in has no members.
package com.wu.mylibrary;

public class HighLight {
}
