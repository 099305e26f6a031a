// Small replacement for the outside "sage" game engine, written from its callers: the body shape of a sprite.
package sage;

public enum BodyType {
    Circular
}
