/*
 * simplemod: a stand-in for the module player that ModPlayer runs, written from ModPlayer's calls
 * and the lines it reads. libmikmod does the real work of loading, playing and mixing.
 *
 * Usage: simplemod [-r] [-k POSITION] FILE
 *   -r  write raw audio (16 bit, stereo, 44100 Hz) to standard output, not to the sound device
 *   -k  start at this order position
 * On stderr it prints "Title: NAME", then about once a second "P:SSSSS,POSITION " (seconds
 * played, order position) ended by a carriage return. It plays the module once and exits.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <mikmod.h>

int main(int argc, char **argv)
{
	MODULE *module;
	int raw = 0, start = 0, i;
	long seconds = -1;

	if (argc < 2) {
		fprintf(stderr, "Usage: simplemod [-r] [-k POSITION] FILE\n");
		return 1;
	}
	for (i = 1; i < argc - 1; i++) {
		if (!strcmp(argv[i], "-r"))
			raw = 1;
		else if (!strcmp(argv[i], "-k") && i + 1 < argc - 1)
			start = atoi(argv[++i]);
	}

	// Only sound devices are tried without -r, so that no silent or file driver stands in. ALSA
	// is left out: libmikmod's ALSA driver aborts when no card is there.
	if (raw)
		MikMod_RegisterDriver(&drv_stdout);
	else {
		MikMod_RegisterDriver(&drv_pulseaudio);
		MikMod_RegisterDriver(&drv_oss);
	}
	MikMod_RegisterAllLoaders();
	md_mixfreq = 44100;
	md_mode = DMODE_16BITS | DMODE_STEREO | DMODE_SOFT_MUSIC;
	if (MikMod_Init("")) {
		fprintf(stderr, "Could not initialize sound\n");
		return 1;
	}

	module = Player_Load(argv[argc - 1], 64, 0);
	if (!module) {
		fprintf(stderr, "Could not load the module: %.40s\n", MikMod_strerror(MikMod_errno));
		MikMod_Exit();
		return 1;
	}
	module->loop = 0;
	module->wrap = 0;
	// ModPlayer reads lines of less than 80 bytes.
	fprintf(stderr, "Title: %.60s\n", module->songname ? module->songname : "");
	Player_Start(module);
	if (start > 0)
		Player_SetPosition(start);

	while (Player_Active()) {
		MikMod_Update();
		if ((long)(module->sngtime >> 10) != seconds) {
			seconds = module->sngtime >> 10;
			fprintf(stderr, "P:%5ld,%d \r", seconds, module->sngpos);
		}
		// The sound device takes audio at playing speed; standard output is paced by its reader.
		if (!raw)
			usleep(10000);
	}

	Player_Stop();
	Player_Free(module);
	MikMod_Exit();
	return 0;
}
