/*
 * Maps each contact kind to the integer code that UserContacts sends as ContactType; All uses 999
 * instead of continuing the 1 to 10 sequence.
 */
package essentials.HttpMethods.Emuns;

public enum ContactTypeEnum {
    MobileNumber(1),
    HomeNumber(2),
    Email(3),
    SkypeId(4),
    Region(5),
    District(6),
    Address1(7),
    Address2(8),
    CareTakerMobile(9),
    DeviceId(10),
    All(999);
    private final int number;

    private ContactTypeEnum(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
