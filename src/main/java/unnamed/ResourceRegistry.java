/*
 * Static lookup of TiledImage templates by URI in a shared StretchTemplateLoader; it gives null
 * until registry is assigned.
 */
package unnamed;

public final class ResourceRegistry {
    public static StretchTemplateLoader registry = null;

    public ResourceRegistry() {
    }

    public static TiledImage getResource(String resourceUri) {
        if(registry == null) {
            return null;
        } else {
            TiledImage desc = (TiledImage)registry.templates.get(resourceUri);
            return desc;
        }
    }
}
