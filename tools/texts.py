"""The game's texts, ids 3 to 528, in English and French, for gen_data.py. Dialogue lines start
with a 12-character header: 0 and 5 name the left and right characters (L Lisa, K Kate, T Tyler,
0 nobody), 1-4 and 6-9 their pose, 10 the bubble side, 11 on a scene's first line the number of
lines in the scene."""

NAMES = ('en-GB', 'fr-FR')


def both(en, fr):
    return {'en-GB': en, 'fr-FR': fr}


T = {}


def put(i, en, fr):
    T[i] = both(en, fr)


def put_list(start, pairs):
    for k, (en, fr) in enumerate(pairs):
        put(start + k, en, fr)


put_list(3, [
    ('Play', 'Jouer'), ('Options', 'Options'), ('Help', 'Aide'), ('Credits', 'Cr\u00e9dits'),
    ('Exit', 'Quitter'), ('Yes', 'Oui'), ('No', 'Non'), ('Pause', 'Pause'),
    ('Do you want sound?', 'Voulez-vous le son ?'), ('Back', 'Retour'),
    ('Do you really want to leave the game?', 'Voulez-vous vraiment quitter le jeu ?'),
    ('Menu', 'Menu'),
])
put(15, 'Style the models for the catwalk! Each stage board names the style that its model must show. '
        'Take clothes from the rack and dress every model before the time runs out.{moregames}',
    'Habillez les mannequins pour le d\u00e9fil\u00e9 ! Chaque panneau indique le style que son mannequin '
    'doit porter. Prenez les v\u00eatements sur le portant et habillez chaque mannequin avant la fin du temps.{moregames}')
put(16, 'Loading', 'Chargement')
put(17, 'Version {ver}', 'Version {ver}')
put_list(18, [('Sound: ', 'Son : '), ('On', 'Activ\u00e9'), ('Off', 'D\u00e9sactiv\u00e9'), ('OK', 'OK'),
              ('Continue', 'Continuer'), ('Score', 'Score'), ('Replay', 'Rejouer'), ('Bonus', 'Bonus'),
              ('Stars', '\u00c9toiles'), ('Press any key', 'Appuyez sur une touche'), ('Level', 'Niveau'),
              ('Resume', 'Reprendre'), ('Quit', 'Abandonner'), ('Missing piece!', 'Il manque une pi\u00e8ce !'),
              ('Wrong style!', 'Mauvais style !'), ('Climax!', 'Apoth\u00e9ose !'),
              ('Swap a style', '\u00c9changer un style'), ('Get matching', 'Tenue assortie')])
put(36, '{left} / {right}: choose a piece on the rack, or move the piece you are trying on to another model.\n'
        '{up} / {down}: go between the rack and the send buttons. {down} also puts back the piece you are trying on.\n'
        '{ok}: take a piece, wear it, or send a dressed model to the runway.\n{rsk}: pause.',
    '{left} / {right} : choisir une pi\u00e8ce sur le portant, ou passer la pi\u00e8ce essay\u00e9e \u00e0 un autre mannequin.\n'
    '{up} / {down} : passer du portant aux boutons d\'envoi. {down} remet aussi en place la pi\u00e8ce essay\u00e9e.\n'
    '{ok} : prendre une pi\u00e8ce, la faire porter, ou envoyer un mannequin habill\u00e9 sur le podium.\n{rsk} : pause.')
put_list(37, [('Left', 'Gauche'), ('Right', 'Droite'), ('Up', 'Haut'), ('Down', 'Bas'), ('4', '4'), ('6', '6'),
              ('2', '2'), ('8', '8'), ('OK key', 'Touche OK'), ('Centre key', 'Touche centrale'), ('5', '5'),
              ('Left softkey', 'Touche gauche'), ('Right softkey', 'Touche droite'), ('P', 'P'),
              ('Double time!', 'Temps double !'), ('Model chain!', 'S\u00e9rie de mannequins !'),
              ('Style chain!', 'S\u00e9rie de styles !'), ('DEMO', 'D\u00c9MO'), ('Week', 'Semaine'),
              ('You have finished every week of the season. The fashion world is at your feet!',
               'Vous avez termin\u00e9 toutes les semaines de la saison. Le monde de la mode est \u00e0 vos pieds !'),
              ('HOW TO PLAY', 'COMMENT JOUER'),
              ('Leave this level and go back to the main menu?', 'Quitter ce niveau et revenir au menu principal ?'),
              ('The show is over!', 'Le d\u00e9fil\u00e9 est termin\u00e9 !'),
              ('Here are your models.', 'Voici vos mannequins.')])
put_list(61, [('The audience is still clapping.', 'Le public applaudit encore.'),
              ('The press loved the colours.', 'La presse a ador\u00e9 les couleurs.'),
              ('A few outfits were a bit daring.', 'Quelques tenues \u00e9taient un peu os\u00e9es.'),
              ('The buyers took many notes.', 'Les acheteurs ont pris beaucoup de notes.'),
              ('The front row was impressed.', 'Le premier rang \u00e9tait impressionn\u00e9.'),
              ('Everyone is talking about the show.', 'Tout le monde parle du d\u00e9fil\u00e9.'),
              ('The photographers had a busy night.', 'Les photographes ont eu une nuit charg\u00e9e.'),
              ('Each one wore your choices.', 'Chacune a port\u00e9 vos choix.'),
              ('Some looks were stronger than others.', 'Certaines tenues \u00e9taient plus fortes que d\'autres.'),
              ('The best look closes the show.', 'La meilleure tenue cl\u00f4t le d\u00e9fil\u00e9.'),
              ('Look at the stars they earned.', 'Regardez les \u00e9toiles gagn\u00e9es.'),
              ('They walked with pride.', 'Elles ont d\u00e9fil\u00e9 avec fiert\u00e9.'),
              ('Not one shoe was out of place.', 'Pas une chaussure de travers.'),
              ('The clients will remember them.', 'Les clients s\'en souviendront.'),
              ('Brilliant work, stylist!', 'Travail brillant, styliste !'),
              ('You have a real eye for style.', 'Vous avez l\'\u0153il pour le style.'),
              ('The next show is yours.', 'Le prochain d\u00e9fil\u00e9 est \u00e0 vous.'),
              ('Kate is proud of you.', 'Kate est fi\u00e8re de vous.'),
              ('Three stars: a star is born!', 'Trois \u00e9toiles : une \u00e9toile est n\u00e9e !'),
              ('The magazines want to meet you.', 'Les magazines veulent vous rencontrer.'),
              ('Perfect timing, perfect taste.', 'Timing parfait, go\u00fbt parfait.'),
              ("Time's up!", 'Temps \u00e9coul\u00e9 !'),
              ('CATWALK DRESSER\n\nDesign, code and texts:\nthe Catwalk Dresser team',
               'CATWALK DRESSER\n\nConception, code et textes :\nl\'\u00e9quipe de Catwalk Dresser'),
              ('Tap a piece on the rack to choose it, then tap a model to dress her. Tap the button over a '
               'dressed model to send her to the runway. Drag sideways or up and down to move through lists. '
               'Tap the right softkey to pause.',
               'Touchez une pi\u00e8ce du portant pour la choisir, puis touchez un mannequin pour l\'habiller. '
               'Touchez le bouton au-dessus d\'un mannequin habill\u00e9 pour l\'envoyer sur le podium. Faites '
               'glisser pour parcourir les listes. Touchez la touche droite pour la pause.'),
              ('Tap to continue', 'Touchez pour continuer')])

STYLES = [('Casual', 'D\u00e9contract\u00e9'), ('Glamour', 'Glamour'), ('Sporty', 'Sportif'), ('Rock', 'Rock'),
          ('Office', 'Bureau'), ('Romantic', 'Romantique'), ('Boho', 'Boh\u00e8me'), ('Preppy', 'BCBG'),
          ('Punk', 'Punk'), ('Vintage', 'Vintage'), ('Retro', 'R\u00e9tro'), ('Grunge', 'Grunge'),
          ('Chic', 'Chic'), ('Street', 'Street'), ('Safari', 'Safari'), ('Sailor', 'Marin'),
          ('Gothic', 'Gothique'), ('Disco', 'Disco'), ('Cowgirl', 'Cow-girl'), ('Festival', 'Festival'),
          ('Minimal', 'Minimaliste'), ('Cocktail', 'Cocktail'), ('Resort', 'Crois\u00e8re'), ('Winter', 'Hiver'),
          ('Garden party', 'Garden-party'), ('Red carpet', 'Tapis rouge'), ('Hip hop', 'Hip-hop'),
          ('Country', 'Campagne'), ('Urban', 'Urbain'), ('Evening', 'Soir\u00e9e'), ('Beach', 'Plage'),
          ('Ballet', 'Ballet')]
put_list(86, STYLES)

ATTRIBUTES = [('Denim', 'Jean'), ('Cotton', 'Coton'), ('Silk', 'Soie'), ('Leather', 'Cuir'),
              ('Sequins', 'Paillettes'), ('Lace', 'Dentelle'), ('Sporty', 'Sportif'), ('Comfy', 'Confortable'),
              ('Elegant', '\u00c9l\u00e9gant'), ('Bold', 'Audacieux'), ('Floral', 'Fleuri'), ('Pastel', 'Pastel'),
              ('Black', 'Noir'), ('Red', 'Rouge'), ('Casual', 'D\u00e9contract\u00e9'), ('Formal', 'Habill\u00e9'),
              ('Studs', 'Clous'), ('Stripes', 'Rayures')]
COLOURS = [('Blue', 'bleu', 'bleue'), ('Green', 'vert', 'verte'), ('Pink', 'rose', 'rose'),
           ('Gold', 'dor\u00e9', 'dor\u00e9e'), ('Silver', 'argent\u00e9', 'argent\u00e9e'),
           ('White', 'blanc', 'blanche'), ('Grey', 'gris', 'grise'), ('Purple', 'violet', 'violette'),
           ('Orange', 'orange', 'orange'), ('Yellow', 'jaune', 'jaune'), ('Navy', 'marine', 'marine')]
# (English, French, French noun is feminine)
FABRICS = [('velvet', 'Velours', False), ('wool', 'Laine', True), ('linen', 'Lin', False),
           ('satin', 'Satin', False), ('tweed', 'Tweed', False), ('suede', 'Daim', False),
           ('chiffon', 'Mousseline', True), ('jersey', 'Jersey', False), ('knit', 'Maille', True),
           ('corduroy', 'Velours c\u00f4tel\u00e9', False), ('fur', 'Fourrure', True), ('mesh', 'R\u00e9sille', True),
           ('canvas', 'Toile', True), ('cashmere', 'Cachemire', False), ('taffeta', 'Taffetas', False),
           ('fleece', 'Polaire', True)]
for fen, ffr, fem in FABRICS:
    for cen, cfr_m, cfr_f in COLOURS:
        ATTRIBUTES.append((cen + ' ' + fen, ffr + ' ' + (cfr_f if fem else cfr_m)))
put_list(118, ATTRIBUTES[:191])

LEVELS = [('First Day', 'Premier jour'), ('Casual Friday', 'Vendredi d\u00e9contract\u00e9'),
          ('Rock Night', 'Soir\u00e9e rock'), ('Sports Day', 'Journ\u00e9e sportive'), ('Week One Finale', 'Finale de la semaine un'),
          ('Glamour Gala', 'Gala glamour'), ('Office Rush', 'Rush au bureau'), ('Garden Party', 'Garden-party'),
          ('Sailor Breeze', 'Brise marine'), ('Spring Finale', 'Finale du printemps'),
          ('Street Style', 'Style de rue'), ('Vintage Market', 'March\u00e9 vintage'), ('Disco Fever', 'Fi\u00e8vre disco'),
          ('Safari Shoot', 'S\u00e9ance safari'), ('Summer Finale', 'Finale de l\'\u00e9t\u00e9'),
          ('Beach Club', 'Club de plage'), ('Festival Fields', 'Champs du festival'), ('Cowgirl Ranch', 'Ranch cow-girl'),
          ('Resort Week', 'Semaine croisi\u00e8re'), ('Autumn Finale', 'Finale de l\'automne'),
          ('Gothic Manor', 'Manoir gothique'), ('Grunge Garage', 'Garage grunge'), ('Punk Alley', 'Ruelle punk'),
          ('Winter Lodge', 'Chalet d\'hiver'), ('Winter Finale', 'Finale de l\'hiver'),
          ('Cocktail Hour', 'Heure du cocktail'), ('Ballet Gala', 'Gala de ballet'), ('Evening Star', '\u00c9toile du soir'),
          ('Red Carpet', 'Tapis rouge'), ('Grand Finale', 'Grande finale')]
put_list(309, LEVELS)
put_list(339, [('Week %d' % n, 'Semaine %d' % n) for n in range(1, 9)])
put_list(347, [('First Steps', 'Premiers pas'), ('Spring Season', 'Saison de printemps'),
               ('Summer Season', 'Saison d\'\u00e9t\u00e9'), ('Autumn Season', 'Saison d\'automne'),
               ('Winter Season', 'Saison d\'hiver'), ('The Big Shows', 'Les grands d\u00e9fil\u00e9s')])


def line(left, right, side, en, fr, count=None):
    """left/right: a character letter and its pose, such as 'LXGFF' or '0XXXX' for nobody."""
    head = left + right + side + (str(count) if count is not None else '-')
    assert len(head) == 12
    return (head + en, head + fr)


INTRO_TABLE = [7, 5, 4, 5, 5, 5, 4, 6, 7, 4, 5, 4, 5, 4, 4, 5, 5, 4, 6, 4, 6, 3, 3, 3, 4, 4, 4, 4, 5, 8]
LISA, KATE, TYLER = 'LXGFF', 'KXNFF', 'TXGFF'
KATE_R, LISA_R = 'KRNFO', 'LRGOF'
intros = [[
    ("Welcome to the studio! I'm Lisa, and today is your first day as a stylist.",
     "Bienvenue au studio ! Je suis Lisa, et c'est votre premier jour comme styliste."),
    ("And I'm Kate. I run this show, so listen closely.", "Et moi, c'est Kate. C'est moi qui dirige, alors \u00e9coutez bien."),
    ('Each model stands under a board that names her style.', 'Chaque mannequin se tient sous un panneau qui indique son style.'),
    ('Dress her in a top, a bottom and shoes that suit that style.', 'Habillez-la d\'un haut, d\'un bas et de chaussures qui vont avec ce style.'),
    ("A dress covers top and bottom. Don't forget the shoes!", "Une robe couvre le haut et le bas. N'oubliez pas les chaussures !"),
    ("When she is ready, send her down the runway and we'll see her score.",
     "Quand elle est pr\u00eate, envoyez-la sur le podium et nous verrons son score."),
    ('Three stars and you move on. Good luck!', 'Trois \u00e9toiles et vous passez \u00e0 la suite. Bonne chance !')], [
    ("Hi, I'm Tyler. I take the photos of the show.", "Salut, je suis Tyler. Je prends les photos du d\u00e9fil\u00e9."),
    ('Tyler only shoots great outfits, so impress him.', 'Tyler ne photographie que les belles tenues, alors \u00e9patez-le.'),
    ('Tonight the clients want glamour and office looks.', 'Ce soir, les clients veulent du glamour et des tenues de bureau.'),
    ('Watch for the climax: a look counts double while it lasts!', "Guettez l'apoth\u00e9ose : une tenue compte double tant qu'elle dure !"),
    ('Ready when you are.', 'Pr\u00eat quand vous l\'\u00eates.')]]
TEMPLATES = [('Welcome to %s!', 'Bienvenue \u00e0 %s !'), ('The clients have high hopes for %s.', 'Les clients attendent beaucoup de %s.'),
             ('Read every style board before you choose.', 'Lisez chaque panneau avant de choisir.'),
             ('Keep an eye on the clock.', 'Gardez un \u0153il sur le chrono.'),
             ('Matching pieces earn a combo bonus.', 'Les pi\u00e8ces assorties rapportent un bonus.'),
             ('Send two or three models at once for a chain bonus.', 'Envoyez deux ou trois mannequins \u00e0 la fois pour un bonus de s\u00e9rie.'),
             ('Some pieces spoil a style, so choose with care.', 'Certaines pi\u00e8ces g\u00e2chent un style : choisissez bien.'),
             ("Let's make %s a night to remember.", 'Faisons de %s une soir\u00e9e inoubliable.')]
for n in range(2, 30):
    name = LEVELS[n]
    lines = []
    for k in range(INTRO_TABLE[n]):
        en, fr = TEMPLATES[k % len(TEMPLATES)]
        lines.append((en.replace('%s', name[0]), fr.replace('%s', name[1])))
    intros.append(lines)
ident = 353
for n, lines in enumerate(intros):
    assert len(lines) == INTRO_TABLE[n]
    # level 1 brings in Tyler, speaking in turn with Lisa; the others are Lisa and Kate
    speakers = (TYLER, LISA) if n == 1 else (LISA, LISA)
    right = '0RXXX' if n == 1 else KATE_R
    for k, (en, fr) in enumerate(lines):
        put(ident, *line(speakers[k % 2], right, '<' if k % 2 == 0 else '>', en, fr, len(lines) if k == 0 else None))
        ident += 1
assert ident == 495
LOSE = [('Not enough stars this time. Try again!', 'Pas assez d\'\u00e9toiles cette fois. R\u00e9essayez !'),
        ("The clients weren't convinced. Let's have another go.", "Les clients n'\u00e9taient pas convaincus. On recommence."),
        ('Almost! Read the style boards more closely.', 'Presque ! Lisez mieux les panneaux de style.'),
        ("I couldn't get one good shot. Once more?", "Je n'ai pas r\u00e9ussi une seule bonne photo. Encore une fois ?"),
        ('Those looks did not work for the camera.', 'Ces tenues ne passaient pas \u00e0 l\'image.'),
        ('Give me better outfits and I will make them shine.', 'Donnez-moi de meilleures tenues et je les ferai briller.')]
for k, (en, fr) in enumerate(LOSE):
    put(495 + k, *line(LISA if k < 3 else TYLER, KATE_R, '<', en, fr))
WEEKS = [4, 2, 2, 3, 2, 4]
WEEK_LINES = [('What a week! The clients are delighted.', 'Quelle semaine ! Les clients sont ravis.'),
              ('The magazines want more of your looks.', 'Les magazines veulent plus de vos tenues.'),
              ('Take a rest. The next week will be harder.', 'Reposez-vous. La semaine prochaine sera plus dure.'),
              ('I knew you could do it.', 'Je savais que vous en \u00e9tiez capable.')]
ident = 501
for w, count in enumerate(WEEKS):
    for k in range(count):
        en, fr = WEEK_LINES[k]
        put(ident, *line(LISA if k % 2 == 0 else KATE, KATE_R, '<' if k % 2 == 0 else '>', en, fr, count if k == 0 else None))
        ident += 1
assert ident == 518
put_list(518, [('Get the full game with {more} in the main menu!', 'Obtenez le jeu complet avec {more} dans le menu principal !'),
               ('Find more games with {more} in the main menu.', 'Trouvez d\'autres jeux avec {more} dans le menu principal.'),
               ('This is the demo: it has the first two levels. Buy the full game for six weeks of shows and thirty levels!',
                'Ceci est la d\u00e9mo : elle contient les deux premiers niveaux. Achetez le jeu complet pour six semaines de d\u00e9fil\u00e9s et trente niveaux !'),
               ('Discover our other games!', 'D\u00e9couvrez nos autres jeux !'), ('Buy', 'Acheter'),
               ('More games', 'Plus de jeux'),
               ('This level is not in the demo. The full game has all thirty levels.',
                "Ce niveau n'est pas dans la d\u00e9mo. Le jeu complet contient les trente niveaux."),
               ('Buy', 'Acheter')])
# the question when more than one model is ready to be sent, and its two buttons
put_list(526, [('More than one model is ready. Send them all?', 'Plusieurs mannequins sont pr\u00eats. Les envoyer toutes ?'),
               ('Send all', 'Tout envoyer'), ('Only this one', 'Seulement celle-ci')])
for i in range(3, 529):
    assert i in T, i
TEXTS = dict((name, dict((i, T[i][name]) for i in T)) for name in NAMES)
