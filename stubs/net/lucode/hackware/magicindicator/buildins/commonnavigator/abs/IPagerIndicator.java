// Stand-in for MagicIndicator's IPagerIndicator (net.lucode.hackware.magicindicator), written from the callers: the
// caller returns none, so only the type is needed.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerIndicator {
}
