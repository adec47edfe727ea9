/*
 * Declares an empty marker annotation, visible only inside its package.
 */
package com.qihoo.SdkProtected;

@interface Keep 
{
}
