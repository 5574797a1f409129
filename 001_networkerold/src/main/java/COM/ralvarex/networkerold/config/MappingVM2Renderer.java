/*
 * Draws VM nodes as MappingVMRenderer does, but never shows the right-hand client icon, whether
 * expanded or not.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.gwt.components.mapping.GNode;

public class MappingVM2Renderer extends MappingVMRenderer {

  public MappingVM2Renderer() {
  }

  public MappingVM2Renderer(GNode gnode) {
    super(gnode);
  }
  
  @Override
  public String getRightIconName() {
    return null;
  }

  
}
