package fi.galroren.analyticelf.shared;

/**
 * ElfView is a collection of ElfAction.
 * 
 * This will most likely be very specific to your application and you might
 * consider subclassing this in order to supply additional information and help
 * you pinpoint the context.
 * 
 * As an example, if name of your ElfView is Orc, our Elf will not know whether
 * it is Bombardier, Archer or Pikeman.
 */
public class ElfView {

    /**
     * Shown in the connector's label text.
     */
    public String name;
    public long duration;

}
