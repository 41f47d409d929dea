/*
 * Declares one no-argument callback, TalkDynamicContent, for implementers to supply.
 */
package essentials.Interfaces;

public  interface IBlind {
    void TalkDynamicContent();
}
