/*
 * Declares four constants, VoiceCall, Chat, SilentSos and GoogleMapMyLocationClick, with no extra
 * state.
 */
package essentials.Enums;

public enum LocationInvoker {
    VoiceCall,
    Chat,
    SilentSos,
    GoogleMapMyLocationClick
}
