// Stand-in for the toolset's linker script template (not the toolset's own).
#define __STACK 8k
#define __HEAP 4k
