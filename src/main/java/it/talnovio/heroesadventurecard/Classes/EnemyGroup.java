/*
 * Holds one enemy encounter: string ids for the left, center and right enemy slots, plus the
 * group's own id, type and world. It has plain getters and setters and does no validation.
 */
package it.talnovio.heroesadventurecard.Classes;

public class EnemyGroup {
    /**
     * These fields are package-private, so classes in this package can read them directly as well
     * as through the getters.
     */
    String idLeft, idCenter, idRight, type, world, id;
    public EnemyGroup(String id,String type, String idLeft, String idCenter, String idRight, String world) {
        this.id = id;
        this.type = type;
        this.idLeft = idLeft;
        this.idCenter = idCenter;
        this.idRight = idRight;
        this.world = world;
    }

    public String getId() {
        return id;
    }

    public String getIdCenter() {
        return idCenter;
    }

    public String getIdLeft() {
        return idLeft;
    }

    public String getIdRight() {
        return idRight;
    }

    public String getType() {
        return type;
    }

    public String getWorld() {
        return world;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdCenter(String idCenter) {
        this.idCenter = idCenter;
    }

    public void setIdLeft(String idLeft) {
        this.idLeft = idLeft;
    }

    public void setIdRight(String idRight) {
        this.idRight = idRight;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWorld(String world) {
        this.world = world;
    }
}
