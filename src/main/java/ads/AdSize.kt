/*
 * Width and height of an ad, copied into RemoteFieldRequest's JSON.
 */
package ads

class AdSize(val width: Int, val height: Int)
