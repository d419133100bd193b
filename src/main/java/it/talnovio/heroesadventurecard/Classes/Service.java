/*
 * Plain holder for one purchasable offer's text fields, all kept as strings exactly as passed to
 * the constructor, with no checks or parsing.
 */
package it.talnovio.heroesadventurecard.Classes;

public class Service {
    public String id;
    public String type;
    public String name;
    public String text;
    public String image;
    public String price;

    public Service(String id, String type, String name, String text, String image, String price) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.text = text;
        this.image = image;
        this.price = price;
    }
}
