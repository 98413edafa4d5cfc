/*
 * A mutable record with no behavior of its own: callers set all four fields, which start as null
 * and zero.
 */
package metadata

import java.nio.ByteBuffer

/**
 * Position of the emoji metadata table in the font file: the buffer, the table's position in it
 * and where its vtable starts, with the vtable's size.
 */
class EmojiMetadataItem {
    var buffer: ByteBuffer? = null
    var bufferPosition: Int = 0
    var vtableStart: Int = 0
    var vtableSize: Int = 0
}
