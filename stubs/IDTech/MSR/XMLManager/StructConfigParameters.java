/*
 * Stand-in for the audio-jack card reader SDK's configuration record (the reader is a device and
 * is not rebuilt here). The stand-in reader never auto-configures, so it carries nothing.
 */
package IDTech.MSR.XMLManager;

public class StructConfigParameters {
}
