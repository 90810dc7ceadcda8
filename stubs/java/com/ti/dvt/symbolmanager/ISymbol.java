// Stand-in for the host program's symbol type, which is not part of this library.
// This library only returns it, so it declares no members.
package com.ti.dvt.symbolmanager;

/**
 * A symbol of a symbol file.
 */
public interface ISymbol {
}
