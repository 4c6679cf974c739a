/**
 * Two parallel tables of 28 entries each: entry i of mapNames is "map" followed by i, and entry i
 * of mapFiles names a .pak resource. Entry 0 is maptile.pak, and later entries share packs, such
 * as five in a row using newmap2.pak.
 */
public interface MapData {
    String[] mapFiles = {"maptile.pak", "newmap0.pak", "newmap1.pak", "newmap0.pak", "newmap1.pak", "newmap1.pak", "newmap0.pak", "newmap0.pak", "newmap1.pak", "newmap7.pak", "newmap2.pak", "newmap2.pak", "newmap2.pak", "newmap2.pak", "newmap2.pak", "newmap3.pak", "newmap4.pak", "newmap4.pak", "newmap4.pak", "newmap4.pak", "newmap3.pak", "newmap3.pak", "newmap5.pak", "newmap5.pak", "newmap5.pak", "newmap5.pak", "newmap5.pak", "newmap5.pak"};
    String[] mapNames = {"map0", "map1", "map2", "map3", "map4", "map5", "map6", "map7", "map8", "map9", "map10", "map11", "map12", "map13", "map14", "map15", "map16", "map17", "map18", "map19", "map20", "map21", "map22", "map23", "map24", "map25", "map26", "map27"};
}
